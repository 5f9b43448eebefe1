/*
 * On a tap, toggles the record's selection while the UI state is in selection mode, and otherwise
 * places the record in the editing state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ToggleRecordAction(
    private val viewModel: CertificationViewModel,
    private val record: CertificationRecord,
    private val state: State<CertificationUiState>,
    private val editing: MutableState<CertificationRecord?>,
) : () -> Unit {
    override fun invoke() {
        if (state.value.selectionMode) {
            viewModel.toggleSelected(record.id)
        } else {
            editing.value = record
        }
    }
}
