/*
 * Reads a dive trip's sync state as a reusable, stateless function object.
 */
package com.welvavo

internal object TripSyncStateLambda : (DiveTrip) -> SyncState {
    override fun invoke(trip: DiveTrip): SyncState = trip.syncState
}
