/*
 * Confirms the delete dialog: deletes the held trip by id through the view model, then sets the
 * pending delete trip to null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class ConfirmDeleteTrip(
    private val viewModel: MyDivesViewModel,
    private val trip: DiveTrip,
    private val showDeleteConfirm: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteTrip(trip.id)
        showDeleteConfirm.value = null
    }
}
