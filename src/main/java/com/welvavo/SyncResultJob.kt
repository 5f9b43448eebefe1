/*
 * Runs a default sync with the engine and routes progress messages to the model.
 */
package com.welvavo

import android.app.Application

class SyncResultJob(private val model: SettingsViewModel) {
    suspend fun run(): SyncResult {
        return SyncEngine(model.getApplication<Application>()).sync(
            onProgress = SyncProgressHandler(model)
        )
    }
}
