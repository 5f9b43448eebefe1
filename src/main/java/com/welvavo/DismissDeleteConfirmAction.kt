package com.welvavo

import androidx.compose.runtime.MutableState

private class DismissDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Null means no dive site is waiting for delete confirmation.
        showDeleteConfirm.value = null
    }
}
