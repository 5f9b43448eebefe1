/*
 * Callback that drops the pending delete target by setting it to null, deleting nothing.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissDeleteMessageAction(
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        showDeleteMessageConfirm.value = null
    }
}
