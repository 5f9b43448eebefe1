/*
 * Publishes the updated dive list and makes the given dive selected.
 */
package com.welvavo

internal suspend fun saveDiveSelection(
    model: MyDivesViewModel,
    updated: List<DiveLog>,
    diveToSave: DiveLog,
) {
    model._allDives.value = updated
    model._selectedDive.value = diveToSave
}
