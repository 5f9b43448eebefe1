/*
 * Callback that only sets the discard-confirmation flag to false, without calling any dismiss
 * callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyHideDiscardConfirmAction(
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirm.value = false
    }
}
