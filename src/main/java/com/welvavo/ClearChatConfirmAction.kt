/*
 * Callback that asks for the clear-chat confirmation by setting its shared flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearChatConfirmAction(
    private val showClearChatConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearChatConfirm.value = true
    }
}
