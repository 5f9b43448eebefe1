/*
 * Callback that hides the clear-chat prompt; repeated calls change nothing.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideClearChatConfirmAction(
    private val showClearChatConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearChatConfirm.value = false
    }
}
