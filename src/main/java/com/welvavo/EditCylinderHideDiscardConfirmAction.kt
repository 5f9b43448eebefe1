package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Callback that only sets the discard-confirmation flag to false, without calling any dismiss
 * callback.
 */
internal class EditCylinderHideDiscardConfirmAction(
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirm.value = false
    }
}
