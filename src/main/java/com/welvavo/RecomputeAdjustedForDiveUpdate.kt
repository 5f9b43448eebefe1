/*
 * Publishes the updated dive list and reselects the dive with the given id, or null if absent.
 */
package com.welvavo

internal suspend fun recomputeAdjustedForDiveUpdate(
    model: MyDivesViewModel,
    updated: List<DiveLog>,
    diveId: String,
) {
    model._allDives.value = updated
    val selectedDiveId = diveId
    model._selectedDive.value = updated.firstOrNull { it.id == selectedDiveId }
}
