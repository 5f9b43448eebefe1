package com.welvavo

import androidx.compose.runtime.MutableState

private class DismissCancelDialog(
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * This closes the dialog without disconnecting or navigating back.
     */
    override fun invoke() { showCancelDialog.value = false }
}
