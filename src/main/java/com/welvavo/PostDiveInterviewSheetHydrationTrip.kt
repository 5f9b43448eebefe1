/*
 * Loads every trip and returns the first whose id matches, otherwise null.
 */
package com.welvavo

internal suspend fun hydrationTrip(tripStorage: TripStorage, tripId: String): DiveTrip? =
    tripStorage.getAll().firstOrNull { it.id == tripId }
