/*
 * Publishes dives after a delete, exits selection mode and clears deletion progress.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.finishDeleteSelected(updated: List<DiveLog>) {
    _allDives.value = updated
    _isSelectMode.value = false
    _selectedIds.value = emptySet()
    _deletionProgress.value = null
}
