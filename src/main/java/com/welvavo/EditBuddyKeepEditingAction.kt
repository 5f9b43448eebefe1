/*
 * Sets the discard-confirmation flag to false, the same step as EditBuddyHideDiscardConfirmAction,
 * so editing continues.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyKeepEditingAction(
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirm.value = false
    }
}
