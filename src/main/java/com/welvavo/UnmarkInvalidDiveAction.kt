/*
 * Click handler that unmarks the selected invalid dive through the view model by its id and then
 * clears the selection.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class UnmarkInvalidDiveAction(
    private val selectedInvalidDive: MutableState<DiveLog?>,
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        // When no dive is selected, the view model is not called, but the selection is still
        // cleared on the next line.
        getSelectedInvalidDive(selectedInvalidDive)?.let { viewModel.unmarkDiveAsInvalid(it.id) }
        setSelectedInvalidDive(selectedInvalidDive, null)
    }
}
