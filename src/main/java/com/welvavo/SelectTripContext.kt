/*
 * Sets the briefing's trip context to one trip's id, then closes the trip dropdown menu.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SelectTripContext(
    private val viewModel: PreDiveViewModel,
    private val trip: DiveTrip,
    private val showTripMenu: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.setBriefingTripContext(trip.id)
        showTripMenu.value = false
    }
}
