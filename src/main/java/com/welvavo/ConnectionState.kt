/*
 * Connection lifecycle states, where only Error carries data, a message describing the failure.
 */
package com.welvavo

sealed class ConnectionState {
    object Disconnected : ConnectionState()
    object Connecting   : ConnectionState()
    object Connected    : ConnectionState()
    data class Error(val message: String) : ConnectionState()
}
