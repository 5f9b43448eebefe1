/*
 * Turns each list of work states into one Boolean: true when any entry succeeded, false for an
 * empty list.
 */
package com.welvavo

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.FlowCollector

internal class SyncWorkerSucceededCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<List<WorkInfo>> {
    override suspend fun emit(value: List<WorkInfo>) {
        val succeeded = value.any { it.state == WorkInfo.State.SUCCEEDED }
        downstream.emit(succeeded)
    }
}
