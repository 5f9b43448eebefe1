/*
 * Closes the bulk delete prompt without deleting, keeping the current selection and selection
 * mode.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissBulkDeleteAction(
    private val showBulkDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showBulkDeleteConfirm.value = false
    }
}
