/*
 * Reacts to sync outcomes: on true it reloads dives and then trips, and ignores false.
 */
package com.welvavo

import kotlinx.coroutines.flow.FlowCollector

internal class SyncWorkerCompletionCollector(
    private val viewModel: MyDivesViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            viewModel.loadDives()
            viewModel.loadTrips()
        }
    }
}
