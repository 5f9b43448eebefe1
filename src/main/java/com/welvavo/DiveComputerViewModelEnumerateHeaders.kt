package com.welvavo

import android.util.Log
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

/**
 * Enumerates dive headers for [deviceId] and publishes them to the import state.
 */
internal suspend fun DiveComputerViewModel.enumerateHeadersBody(
    scope: CoroutineScope,
    prev: Job?,
    gen: Int,
    deviceId: String,
    fullImport: Boolean,
) {
    // Wait for the previous enumeration to finish before starting.
    try { prev?.join() } catch (_: Exception) {}

    // Bail if superseded while waiting for the previous task.
    if (!scope.isActive) return
    // A changed generation means a newer enumeration owns the shared state, and continuing would
    // overwrite its results.
    if (gen != enumerateGeneration) return
    // Stop too if the device changed while waiting, because the headers would belong to another
    // device.
    if (currentDeviceId != deviceId) return

    // Clear the abort flag so the callback processes headers.
    // Safe now because the previous task has finished.
    enumerateAborted = false

    // Shared state is reset only after the superseded checks, so a stale task never clears a newer
    // run's headers.
    _enumerateState.value = EnumerateState.InProgress
    _availableHeaders.value = emptyList()
    _selectedHeaderIds.value = emptySet()
    _downloadState.value = DownloadState.Idle
    // Clear any stale dive preview.
    _sessionDives.value = emptyList()

    try {
        // Use the caller-pinned deviceId, not currentDeviceId, so a switch
        // mid-run can't cross the enumeration against another device's
        // fingerprints.
        val newestFingerprint =
            if (fullImport) null else repository.getNewestFingerprint(deviceId)

        // Start import session logging
        importLogger.sessionStart(
            currentDeviceName ?: "", deviceId, if (bleTransport != null) "BLE" else "USB",
            if (fullImport) "full" else "delta", newestFingerprint,
        )

        // Pre-load all stored dive fingerprints so the per-header new/known classification
        // in the callback is a set lookup. Taken fresh for every enumeration.
        val allKnownFingerprints = repository.allStoredImportFingerprints()

        val freshHeaders = mutableListOf<DiveHeader>()
        val allHeaders = emptyList<DiveHeader>()

        val callback = object : EnumerateCallback {
            override fun onHeaderFound(headerJson: String) {
                // Ignore callbacks from a superseded enumeration that hasn't finished cleaning up.
                if (enumerateAborted || gen != enumerateGeneration) return
                // A JSON null payload gives null here, and that header is skipped.
                val header = gson.fromJson(headerJson, DiveHeader::class.java)
                if (header != null) {
                    // The id is trimmed and lower-cased with Locale.ROOT before the set lookup, so
                    // case or surrounding spaces don't change the new/known result.
                    val diveFp = header.id.trim().lowercase(Locale.ROOT)
                    val isNew = diveFp !in allKnownFingerprints
                    freshHeaders.add(header.copy(isNew = isNew))
                    // Show headers immediately as they arrive so the import sheet
                    // reveals candidates while enumeration is still running.
                    _availableHeaders.value = (freshHeaders.toList() + allHeaders).distinctBy { it.id }
                    importLogger.recordHeader(header.id, header.datetime, header.maxDepth, header.divetime, isNew)
                }
            }
        }
        // nativeEnumerateHeaders blocks until enumeration ends; native calls are
        // serialized under nativeLock.
        nativeLock.withLock {
            bridge.nativeEnumerateHeaders(callback, newestFingerprint)
        }

        // Check if we were aborted during enumeration — if so, keep whatever
        // headers we already received in availableHeaders (partial results).
        if (enumerateAborted || gen != enumerateGeneration) {
            // Partial headers stay published, and enumerateState is not changed here.
            importLogger.enumerateAborted()
            importLogger.flush()
            return
        }

        // Re-sort descending by datetime so the picker always shows newest on top
        // regardless of arrival order.
        val nextHeaders = (freshHeaders + allHeaders).distinctBy { it.id }.sortedByDescending { it.datetime }
        _availableHeaders.value = nextHeaders
        // Pre-select all new dives
        _selectedHeaderIds.value = freshHeaders.filter { it.isNew }.map { it.id }.toSet()
        // Ready counts every listed header, not only the new, pre-selected ones.
        _enumerateState.value = EnumerateState.Ready(nextHeaders.size)
        // Log enumeration completed
        importLogger.enumerateDone(freshHeaders.size, allHeaders.size)
        // Flush immediately.
        importLogger.flush()
        Log.d("DiveComputerVM", "Enumerated ${freshHeaders.size} new + ${allHeaders.size} stored = ${nextHeaders.size} total")
    } catch (e: Exception) {
        // An exception after an abort counts as teardown, so it is not logged and not shown as an
        // error.
        if (!enumerateAborted) {
            importLogger.enumerateError(e.message ?: "Enumeration failed")
            importLogger.flush()
            _enumerateState.value = EnumerateState.Error(e.message ?: "Enumeration failed")
        }
    }
}
