/*
 * When invoked, replaces the model's trip list with updatedTrips.
 */
package com.welvavo

internal class TripChangeListenerUpdate(
    private val model: MyDivesViewModel,
    private val updatedTrips: List<DiveTrip>
) {
    fun invoke() {
        model._trips.value = updatedTrips
    }
}
