package com.welvavo

import android.util.Log

/** Applies the merge/keep/skip decisions for download conflicts. */
internal fun DiveComputerViewModel.resolveDownloadConflicts(
    state: DownloadState.Conflicts,
    deviceId: String,
) {
    var mergedCount = 0
    var keptCount = 0
    var skippedCount = 0

    val divesToMerge = mutableListOf<DiveLog>()
    // Distinct existing dives to delete; several conflicts may point at the same existing dive.
    val divesToDelete = mutableSetOf<String>()
    // Each conflict's downloaded id to the dive stored for it (none for SKIP).
    val storedFor = mutableMapOf<String, DiveLog?>()

    // Conflicts without an explicit decision default to UPDATE.
    state.conflicts.forEachIndexed { index, conflict ->
        when (state.decisions[index] ?: ConflictDecision.UPDATE) {
            // Manual fields carry over from the existing dive, then the merged copy replaces it
            // and the old row is deleted.
            ConflictDecision.UPDATE -> {
                divesToMerge.add(repository.preserveManualFields(conflict.incoming, conflict.existing))
                storedFor[conflict.incoming.id] = divesToMerge.last()
                divesToDelete.add(conflict.existing.id)
                mergedCount++
            }
            // The random UUID stops the incoming dive from overwriting the existing one, and
            // nothing is deleted.
            ConflictDecision.NEW -> {
                // Keep separate: store the incoming dive under a fresh id.
                divesToMerge.add(conflict.incoming.copy(id = java.util.UUID.randomUUID().toString()))
                storedFor[conflict.incoming.id] = divesToMerge.last()
                keptCount++
            }
            ConflictDecision.SKIP -> { skippedCount++; storedFor[conflict.incoming.id] = null }
        }
    }

    if (divesToMerge.isNotEmpty()) {
        repository.mergeDives(deviceId, divesToMerge)
    }
    if (divesToDelete.isNotEmpty()) {
        // Plans are unlinked before the dives are deleted, so none is left pointing at a removed
        // id.
        unlinkPlansForDiveIds(divesToDelete)
        repository.deleteDives(divesToDelete, DiveDeletionKind.DELETED)
    }

    // Re-number all dives after conflict resolution. This covers both the UPDATE
    // path (deletes replaced rows, merges the rest) and the keep-separate path
    // (merges with no delete).
    if (divesToMerge.isNotEmpty() || divesToDelete.isNotEmpty()) {
        repository.renumberAllDives()
    }

    // For example, 3 downloaded plus 2 merged and 1 kept gives Done(6), and skipped conflicts add
    // nothing.
    // The session's dives become the dives as stored, so post-dive interviews attach to logbook dives.
    _sessionDives.value = _sessionDives.value.mapNotNull { if (it.id in storedFor) storedFor[it.id] else it }
    val finalDownloaded = state.downloaded + mergedCount + keptCount
    Log.d("DiveComputerVM", "Resolved conflicts: $mergedCount merged, $keptCount kept separate, $skippedCount skipped")
    _downloadState.value = DownloadState.Done(finalDownloaded)
}
