/*
 * Exposes a work state flow as a Boolean flow: each collect subscribes upstream and forwards one
 * Boolean per list.
 */
package com.welvavo

import androidx.work.WorkInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SyncWorkerSucceededFlow(
    private val upstream: Flow<List<WorkInfo>>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SyncWorkerSucceededCollector(collector))
    }
}
