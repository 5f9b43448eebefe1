/*
 * For each upstream list, passes on only the logs for which isInvalidDive is true, ordered by
 * InvalidDivesByDatetimeDesc.
 */
package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

internal class InvalidDivesCollector(
    private val collector: FlowCollector<List<DiveLog>>
) : FlowCollector<List<DiveLog>> {
    override suspend fun emit(value: List<DiveLog>) {
        collector.emit(value.filter { it.isInvalidDive() }.sortedWith(InvalidDivesByDatetimeDesc()))
    }
}
