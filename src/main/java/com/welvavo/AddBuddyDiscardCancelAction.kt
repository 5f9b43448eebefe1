/*
 * Action that hides the discard confirmation by setting its shared flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddyDiscardCancelAction(
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirm.value = false
    }
}
