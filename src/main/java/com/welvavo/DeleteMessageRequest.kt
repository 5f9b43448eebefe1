/*
 * On invoke, stores its held message in the shared nullable state, replacing any earlier value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class DeleteMessageRequest(
    private val msg: ChatMessage,
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteMessageConfirm.value = msg
    }
}
