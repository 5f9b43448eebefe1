/*
 * Exposes a dive-log flow narrowed to invalid dives; each collect call runs the source through a
 * new InvalidDivesCollector.
 */
package com.welvavo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InvalidDivesFlow(
    private val source: Flow<List<DiveLog>>
) : Flow<List<DiveLog>> {
    override suspend fun collect(collector: FlowCollector<List<DiveLog>>) {
        source.collect(InvalidDivesCollector(collector))
    }
}
