/*
 * Models a silent run as one of four states: idle, loading, success with text, or error.
 */
package com.welvavo

/** Stato dell'esecuzione silente. */
sealed class AiSilentState {
    object Idle : AiSilentState()
    object Loading : AiSilentState()
    data class Success(val text: String) : AiSilentState()
    data class Error(val message: String) : AiSilentState()
}
