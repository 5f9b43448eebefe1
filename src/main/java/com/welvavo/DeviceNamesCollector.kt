/*
 * Reduces each list of dive logs to device names and passes them to the wrapped collector.
 */
package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceNamesCollector(
    private val collector: FlowCollector<List<String>>
) : FlowCollector<List<DiveLog>> {
    override suspend fun emit(value: List<DiveLog>) {
        collector.emit(
            value.filter { it.deletedAt == null }
                .map { it.deviceName }
                .filter { it.isNotBlank() }
                .distinct()
                .sorted()
        )
    }
}
