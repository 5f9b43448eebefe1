/*
 * Confirms the recompute dialog: calls recomputeAdjustedForTrip with the trip id and the mode
 * current at click time, then sets the pending recompute trip to null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class ConfirmRecompute(
    private val viewModel: MyDivesViewModel,
    private val trip: DiveTrip,
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
    private val showRecomputeConfirm: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.recomputeAdjustedForTrip(trip.id, recomputeMode.value)
        showRecomputeConfirm.value = null
    }
}
