package com.welvavo

import androidx.compose.runtime.MutableState

internal class ConfirmDeleteForeverAction(
    private val selectedInvalidDive: MutableState<DiveLog?>,
    private val showDeleteForeverConfirm: MutableState<DiveLog?>,
) : () -> Unit {
    override fun invoke() {
        // Hand the selected invalid dive over to the delete-forever confirmation.
        setShowDeleteForeverConfirm(showDeleteForeverConfirm, getSelectedInvalidDive(selectedInvalidDive))
        // This must run after the hand-over. Clearing first would pass null and lose the dive.
        setSelectedInvalidDive(selectedInvalidDive, null)
    }
}
