/*
 * Publishes the updated list and refreshes the selected dive from it by id, leaving null if it is
 * gone.
 */
package com.welvavo

internal suspend fun recomputeAdjustedForTripUpdate(
    model: MyDivesViewModel,
    updated: List<DiveLog>,
) {
    model._allDives.value = updated
    model._selectedDive.value = model._selectedDive.value?.id
        ?.let { id -> updated.firstOrNull { it.id == id } }
}
