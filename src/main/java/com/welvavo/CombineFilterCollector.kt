/*
 * Filters the dive list from one combined snapshot and emits it once, narrowing first by deleted
 * state, then by device, then by either selected ids or search text.
 */
package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun combineFilterCollector(
    collector: FlowCollector<List<DiveLog>>,
    os: Array<Any?>,
) {
    val allFiltersArray = os
    // Values are read by position, so the flows feeding the array must keep this order.
    val allDives = allFiltersArray[0] as List<DiveLog>
    val selectedDevice = allFiltersArray[1] as String?
    val searchQuery = allFiltersArray[2] as String
    val isSelectionMode = allFiltersArray[3] as Boolean
    val selectedDiveIds = allFiltersArray[4] as Set<String>?
    val showDeleted = allFiltersArray[5] as Boolean

    var filtered = if (showDeleted) {
        allDives.filter { it.isInvalidDive() }
    } else {
        allDives.filter { it.deletedAt == null || it.deletionKind == null }
    }
    if (selectedDevice != null) {
        filtered = filtered.filter { it.deviceName == selectedDevice }
    }
    // Selection mode ignores the search text, and a null id set leaves the list unchanged.
    if (isSelectionMode && selectedDiveIds != null) {
        filtered = filtered.filter { it.id in selectedDiveIds }
    } else if (!isSelectionMode && searchQuery.isNotBlank()) {
        filtered = filtered.filter { it.matchesSearch(searchQuery) }
    }
    collector.emit(filtered)
}
