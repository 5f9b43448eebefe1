/*
 * Closed set of delete-account states; the two prompt states carry the server email, and the other
 * states are singletons.
 */
package com.welvavo

sealed class DeleteAccountState {
    object Idle : DeleteAccountState()
    object Checking : DeleteAccountState()

    data class PromptServerDelete(val serverEmail: String) : DeleteAccountState()

    data class PromptLocalOnly(val serverEmail: String) : DeleteAccountState()

    object Deleting : DeleteAccountState()
    object Done : DeleteAccountState()
}
