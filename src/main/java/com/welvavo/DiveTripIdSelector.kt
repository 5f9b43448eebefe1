package com.welvavo

/**
 * Key selector for the trip list: each row is keyed by the trip id.
 */
object DiveTripIdSelector : (DiveTrip) -> String {
    /**
     * If two trips share an id, their rows get the same key.
     */
    override fun invoke(trip: DiveTrip): String = trip.id
}
