/*
 * Asks the view model to recompute the adjusted values for this dive, then closes the
 * confirmation.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class RecomputeDive(
    private val viewModel: MyDivesViewModel,
    private val dive: DiveLog,
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
    private val showRecomputeConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The mode is read when the callback runs, so a selection made after construction still
        // applies.
        viewModel.recomputeAdjustedForDive(dive.id, recomputeMode.value)
        showRecomputeConfirm.value = false
    }
}
