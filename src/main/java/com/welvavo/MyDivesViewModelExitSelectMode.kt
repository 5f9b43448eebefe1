/*
 * Leaves selection mode and clears the selected dive ids together.
 */
package com.welvavo

internal suspend fun MyDivesViewModel.exitSelectMode() {
    _isSelectMode.value = false
    _selectedIds.value = emptySet()
}
