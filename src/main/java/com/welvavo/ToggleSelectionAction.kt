/*
 * When selection mode is on it calls clearSelection, and otherwise it turns selection mode on
 * through the view model.
 */
package com.welvavo

import androidx.compose.runtime.State

internal class ToggleSelectionAction(
    private val viewModel: CertificationViewModel,
    private val state: State<CertificationUiState>,
) : () -> Unit {
    override fun invoke() {
        if (state.value.selectionMode) {
            viewModel.clearSelection()
        } else {
            viewModel.setSelectionMode(true)
        }
    }
}
