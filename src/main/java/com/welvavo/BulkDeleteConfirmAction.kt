/*
 * Passes the selected ids to the view model's deleteMany, then closes the confirm dialog, leaves
 * selection mode and clears the selection.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class BulkDeleteConfirmAction(
    private val viewModel: InterviewViewModel,
    private val selectedDiveIds: MutableState<Set<String>>,
    private val showBulkDeleteConfirm: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The list is read here, before the selection is emptied below.
        viewModel.deleteMany(selectedDiveIds.value.toList())
        showBulkDeleteConfirm.value = false
        selectionMode.value = false
        selectedDiveIds.value = emptySet()
    }
}
