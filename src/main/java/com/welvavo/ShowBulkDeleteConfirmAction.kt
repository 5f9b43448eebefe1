package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for delete action click
internal class ShowBulkDeleteConfirmAction(
    private val showBulkDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This only opens confirmation; nothing is deleted here.
        showBulkDeleteConfirm.value = true
    }
}
