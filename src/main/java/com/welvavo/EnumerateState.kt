/*
 * Closed set of enumeration stages: idle, running, ready with a count, or failed with a message.
 */
package com.welvavo

sealed class EnumerateState {
    object Idle : EnumerateState()
    object InProgress : EnumerateState()
    data class Ready(val count: Int) : EnumerateState()
    data class Error(val message: String) : EnumerateState()
}
