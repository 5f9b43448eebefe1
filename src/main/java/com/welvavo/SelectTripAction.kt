/*
 * Passes the captured trip's id to the onTripSelected callback when invoked.
 */
package com.welvavo

class SelectTripAction(
    private val onTripSelected: (String) -> Unit,
    private val trip: DiveTrip,
) : () -> Unit {
    override fun invoke() {
        onTripSelected(trip.id)
    }
}
