/*
 * Deletes the given trips, clears their tripId on linked dives, then republishes trips and dives.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.deleteTripsAndReload(ids: Set<String>) {
    ids.forEach { tripStorage.delete(it) }
    // Disattacca i trip eliminati dalle immersioni associate
    val allDives = repository.loadAllDives()
    allDives.filter { it.tripId in ids }.forEach {
        repository.updateDive(it.copy(tripId = null))
    }
    // Reloaded only after the updates, so cleared trip links are visible.
    val updated = repository.loadAllDivesIncludingDeleted()
    _trips.value = tripStorage.getAll()
    _allDives.value = updated
}
