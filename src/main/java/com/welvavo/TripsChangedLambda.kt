/*
 * Passes each list of changed trips to the engine's trip storage, saving them all in one call.
 */
package com.welvavo

internal class TripsChangedLambda(private val engine: SyncEngine) : (List<DiveTrip>) -> Unit {
    override fun invoke(trips: List<DiveTrip>) {
        engine.tripStorage.saveAll(trips)
    }
}
