/*
 * Downloads only the dives whose fingerprints are listed in fingerprintsJson, using the same job
 * chaining, generation guards and streaming callbacks as the delta download. After the native call
 * returns, the downloaded dives are sorted by findCrossDeviceConflicts: clean and auto-merged
 * dives are merged, dives flagged for deletion are unlinked from plans and deleted, and
 * renumbering runs only if something changed. Unresolved conflicts are handed on through
 * DownloadState.Conflicts instead of Done.
 */
package com.welvavo

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

internal suspend fun DiveComputerViewModel.downloadSelected(
    scope: CoroutineScope,
    prev: Job?,
    gen: Int,
    deviceId: String,
    selected: Set<String>,
    deviceName: String,
    fingerprintsJson: String,
) {
    // Wait for the previous download to finish; its failure is ignored.
    try {
        prev?.join()
    } catch (e: Exception) {
    }
    if (!scope.isActive) return
    if (gen != downloadGeneration) return
    if (currentDeviceId != deviceId) return

    downloadAborted = false
    importLogger.downloadStart(selected.toList())
    _downloadState.value = DownloadState.InProgress(0)
    _sessionDives.value = emptyList()
    val downloaded = mutableListOf<DiveLog>()

    val callback = object : ProgressCallback {
        override fun onProgress(current: Int, total: Int) {
            if (downloadAborted || gen != downloadGeneration) return
            _downloadState.value = DownloadState.InProgress(current)
        }

        override fun onDiveDownloaded(diveJson: String) {
            if (downloadAborted || gen != downloadGeneration) return
            val log = parseDive(diveJson, deviceName)
            if (log != null) {
                downloaded.add(log)
                _sessionDives.value = downloaded.toList()
                importLogger.recordDive(
                    fingerprint = log.externalId ?: log.id,
                    datetime = log.datetime,
                    sampleCount = log.samples.size,
                    eventCount = log.events.size,
                    gasMixCount = log.gasMixes.size,
                    parseOk = true,
                )
            } else {
                importLogger.recordDive("(parse failed)", "", 0, 0, 0, false)
            }
        }
    }

    try {
        nativeLock.withLock {
            bridge.nativeDownloadSelected(fingerprintsJson, callback)
        }

        // Checked after the lock is released, so a run superseded while the native call was busy
        // discards its dives without touching the repository.
        if (downloadAborted || gen != downloadGeneration) {
            importLogger.downloadAborted()
            importLogger.flush()
            return
        }

        // Cross-device conflicts need user resolution.
        val result = repository.findCrossDeviceConflicts(deviceId, downloaded)
        // Conflicting dives are left out of toKeep, so they are neither merged nor counted until
        // the user resolves them.
        val toKeep = result.clean + result.autoMerged

        if (toKeep.isNotEmpty()) {
            repository.mergeDives(deviceId, toKeep)
        }
        // Only renumber when we actually merged or deleted dives
        val hadChanges = toKeep.isNotEmpty() || result.idsToDelete.isNotEmpty()
        if (result.idsToDelete.isNotEmpty()) {
            // Plans linked to these ids are unlinked before the dives they refer to are deleted.
            unlinkPlansForDiveIds(result.idsToDelete)
            repository.deleteDives(result.idsToDelete, DiveDeletionKind.DELETED)
        }
        if (hadChanges) repository.renumberAllDives()
        when {
            result.conflicts.isEmpty() -> {
                // For example, 5 clean and 2 auto-merged dives log "Downloaded 7 dive(s) (2 merged
                // from other sources)"; with none auto-merged the suffix is empty.
                Log.d(
                    "DiveComputerVM",
                    "Downloaded ${toKeep.size} dive(s)" +
                        if (result.autoMerged.isNotEmpty()) " (${result.autoMerged.size} merged from other sources)" else ""
                )
                importLogger.downloadDone(toKeep.size, result.autoMerged.size, 0)
                importLogger.flush()
                _downloadState.value = DownloadState.Done(toKeep.size)
            }
            else -> {
                Log.d(
                    "DiveComputerVM",
                    "Downloaded ${toKeep.size} OK, ${result.conflicts.size} need resolution"
                )
                importLogger.downloadDone(toKeep.size, result.autoMerged.size, result.conflicts.size)
                importLogger.flush()
                // For 7 kept, 2 auto-merged and 3 conflicts, the state carries 7, 2 and the 3
                // conflicts, matching what downloadDone logged.
                _downloadState.value = DownloadState.Conflicts(
                    toKeep.size,
                    result.autoMerged.size,
                    result.conflicts
                )
            }
        }
    } catch (e: Exception) {
        // Exceptions from the native call, the conflict check or the repository writes all land
        // here and are logged with their stack trace.
        Log.e("DiveComputerVM", "downloadSelected() threw", e)
        importLogger.downloadError(e.message ?: "Download failed")
        importLogger.flush()
        _downloadState.value = DownloadState.Error(e.message ?: "Download failed")
    }
}
