/*
 * Publishes an already loaded trip list to the trips state unchanged.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.publishTrips(loaded: List<DiveTrip>) {
    _trips.value = loaded
}
