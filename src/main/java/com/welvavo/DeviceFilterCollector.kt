/*
 * Builds the set of non-blank device names from dives whose deletedAt is null. A device filter
 * missing from that set is cleared, and the invalid toggle is cleared once no dive is invalid.
 */
package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to allDives emissions and resets dependent device/invalid filters
 * when their target disappears.
 */
class DeviceFilterCollector(
        private val viewModel: MyDivesViewModel,
) : FlowCollector<List<DiveLog>>
{
    override suspend fun emit(value: List<DiveLog>) {
        val allDevices =
                value
                        .asSequence()
                        .filter { it.deletedAt == null }
                        .map { it.deviceName }
                        .filter { it.isNotBlank() }
                        .toSet()

        val currentFilter = viewModel._deviceFilter.value
        // For example, a filter "X" whose dives were all soft-deleted is cleared.
        if (currentFilter != null && !allDevices.contains(currentFilter)) {
            viewModel._deviceFilter.value = null
        }
        if (viewModel._showInvalidDives.value) {
            // Unlike the device set, this check also counts soft-deleted dives.
            val hasInvalid = value.any { it.isInvalidDive() }
            if (!hasInvalid) viewModel._showInvalidDives.value = false
        }
    }
}
