/*
 * Downloads the dives newer than the newest stored fingerprint for a device, streaming each parsed
 * dive into _sessionDives while the native bridge runs under nativeLock. Runs are chained: each
 * one first joins the previous job, then returns early if its scope is cancelled, its generation
 * is stale or the current device has changed. Callbacks and the final step drop their work once
 * downloadAborted is set or downloadGeneration moves on, so a run found superseded when the native
 * call returns saves nothing. On success the dives are merged and all dives renumbered; exceptions
 * become DownloadState.Error.
 */
package com.welvavo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock

internal suspend fun DiveComputerViewModel.downloadDives(
    scope: CoroutineScope,
    prev: Job?,
    gen: Int,
    deviceId: String,
    deviceName: String,
) {
    // Wait for the previous download to finish; its failure is ignored.
    try {
        prev?.join()
    } catch (e: Exception) {
    }
    if (!scope.isActive) return
    if (gen != downloadGeneration) return
    if (currentDeviceId != deviceId) return

    // Cleared only after the guards pass, so a flag left set by an earlier aborted run does not
    // stop this one.
    downloadAborted = false

    // Fingerprint of the newest dive logged for this device.
    val fingerprint = repository.getNewestFingerprint(deviceId)
    importLogger.sessionStart(
        deviceName = deviceName,
        deviceId = deviceId,
        transport = if (bleTransport != null) "BLE" else "USB",
        mode = "legacy-delta",
        fingerprintUsed = fingerprint,
    )
    importLogger.downloadStart(emptyList())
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
                // A snapshot copy is published so observers never hold the list that this callback
                // keeps appending to.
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
                importLogger.recordDive(
                    fingerprint = "(parse failed)",
                    datetime = "",
                    sampleCount = 0,
                    eventCount = 0,
                    gasMixCount = 0,
                    parseOk = false,
                )
            }
        }
    }

    try {
        nativeLock.withLock {
            bridge.nativeDownloadDives(callback, fingerprint)
        }

        if (downloadAborted || gen != downloadGeneration) {
            importLogger.downloadAborted()
            importLogger.flush()
            return
        }

        repository.mergeDives(deviceId, downloaded)
        repository.renumberAllDives()

        // autoMerged and conflicts are always zero because this path merges without any
        // cross-device conflict check.
        importLogger.downloadDone(saved = downloaded.size, autoMerged = 0, conflicts = 0)
        importLogger.flush()
        _downloadState.value = DownloadState.Done(downloaded.size)
    } catch (e: Exception) {
        importLogger.downloadError(e.message ?: "Download failed")
        importLogger.flush()
        _downloadState.value = DownloadState.Error(e.message ?: "Download failed")
    }
}
