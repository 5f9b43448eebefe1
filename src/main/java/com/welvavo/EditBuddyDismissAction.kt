/*
 * Closes the buddy dialog: it first sets the discard-confirmation flag to false so that prompt is
 * hidden, then calls onDismiss.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyDismissAction(
    private val onDismiss: () -> Unit,
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirm.value = false
        onDismiss()
    }
}
