/*
 * Runs a sync with a manual-reupload label and routes its progress messages to the model.
 */
package com.welvavo

import android.app.Application

class ReuploadResultJob(private val model: SettingsViewModel) {
    suspend fun run(): SyncResult {
        return SyncEngine(model.getApplication<Application>()).sync(
            "manual-reupload-all-dives",
            ReuploadProgressHandler(model)
        )
    }
}
