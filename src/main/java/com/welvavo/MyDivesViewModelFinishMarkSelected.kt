/*
 * Publishes the marked dive list, then leaves selection mode with nothing selected.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.finishMarkSelected(updated: List<DiveLog>) {
    _allDives.value = updated
    _isSelectMode.value = false
    _selectedIds.value = emptySet()
}
