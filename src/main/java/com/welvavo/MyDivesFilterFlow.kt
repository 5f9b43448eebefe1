/*
 * Wraps the given flows as one dive list flow: whenever any emits, the latest values of all go to
 * combineFilterCollector.
 */
package com.welvavo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

class MyDivesFilterFlow(
    private val flows: Array<Flow<Any?>>
) : Flow<List<DiveLog>> {
    override suspend fun collect(collector: FlowCollector<List<DiveLog>>) {
        combineTransform<Any?, List<DiveLog>>(*flows) { os ->
            combineFilterCollector(this, os)
        }.collect(collector)
    }
}
