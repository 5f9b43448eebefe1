/*
 * Clears the selected invalid dive without touching the view model or any other state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissInvalidSelectionAction(
    private val selectedInvalidDive: MutableState<DiveLog?>,
) : () -> Unit {
    override fun invoke() {
        setSelectedInvalidDive(selectedInvalidDive, null)
    }
}
