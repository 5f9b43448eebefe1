package com.welvavo

import java.util.Locale

/** Header callback used by the quick delta-check: appends header rows to the view model's
 * published state and updates the live new-dive count. */
internal class QuickDeltaCheckCallback(
    private val viewModel: DiveComputerViewModel,
    private val generation: Int,
    private val allKnownFingerprints: Set<String>,
    private val newHeaders: MutableList<DiveHeader>,
) : EnumerateCallback {
    override fun onHeaderFound(headerJson: String) {
        // Headers from an aborted or superseded check are dropped so they can't overwrite a newer
        // run's state.
        if (viewModel.enumerateAborted || generation != viewModel.enumerateGeneration) return
        val header = viewModel.gson.fromJson(headerJson, DiveHeader::class.java)
        if (header != null) {
            val diveFp = header.id.trim().lowercase(Locale.ROOT)
            val isNew = diveFp !in allKnownFingerprints
            newHeaders.add(header.copy(isNew = isNew))
            // A copy is published, so later appends to newHeaders don't change the list already
            // emitted.
            viewModel._availableHeaders.value = newHeaders.toList()
            // Record the header in the import log, as the full enumerate path does.
            viewModel.importLogger.recordHeader(
                header.id, header.datetime, header.maxDepth, header.divetime, isNew,
            )
            // Update the live new-count surface as headers arrive.
            val liveNewCount = newHeaders.count { it.isNew }
            // The new count is taken again over the whole list on each header.
            viewModel._computerCheckState.value = ComputerCheckState.Scanning(liveNewCount)
        }
    }
}
