/*
 * Runs the sync engine's fresh-session reset and streams progress messages into the model's
 * progress state.
 */
package com.welvavo

import android.app.Application

class ResetFreshSyncResultJob(private val model: SettingsViewModel) {
    suspend fun run(): SyncResult {
        return SyncEngine(model.getApplication<Application>()).resetFreshSessionPreservingUnsynced(
            onProgress = ResetSyncProgressHandler(model)
        )
    }
}
