/*
 * Wraps a dive-log flow as a device-name flow; each collect call runs the source once through a
 * new DeviceNamesCollector.
 */
package com.welvavo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceNamesFlow(
    private val source: Flow<List<DiveLog>>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(DeviceNamesCollector(collector))
    }
}
