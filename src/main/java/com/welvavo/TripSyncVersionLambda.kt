/*
 * Reads a dive trip's sync version, which is null when none is set.
 */
package com.welvavo

internal object TripSyncVersionLambda : (DiveTrip) -> Long? {
    override fun invoke(trip: DiveTrip): Long? = trip.syncVersion
}
