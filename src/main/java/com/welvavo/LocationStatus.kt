/*
 * States of a location recording, with an Error case that carries a message.
 */
package com.welvavo

sealed class LocationStatus {
    object Idle : LocationStatus()
    object Recording : LocationStatus()
    object Success : LocationStatus()
    data class Error(val message: String) : LocationStatus()
}
