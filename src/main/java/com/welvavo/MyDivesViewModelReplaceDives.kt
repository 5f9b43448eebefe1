/*
 * Publishes the updated dive list and clears the currently selected dive.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.replaceDivesAfterInvalid(updated: List<DiveLog>) {
    _allDives.value = updated
    _selectedDive.value = null
}
