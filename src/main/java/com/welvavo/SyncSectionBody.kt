/*
 * Builds the expanded body of the Sync card as a composable ColumnScope lambda. Each composition
 * reads the current value of every sync State and reads UserSession.currentUserId. It then wraps
 * each view-model operation in a small callback object. Values and callbacks are handed together
 * to SyncSectionContent, so that composable sees plain values and never touches the view model
 * directly. The only write this class sets up itself is the showSyncLog flag, through OpenSyncLog.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class SyncSectionBody(
    private val showSyncLog: MutableState<Boolean>,
    private val syncBaseUrl: State<String?>,
    private val isSyncConnected: State<Boolean>,
    private val syncConnectedEmail: State<String?>,
    private val lastSyncTime: State<String?>,
    private val isSyncing: State<Boolean>,
    private val syncProgress: State<String?>,
    private val syncError: State<String?>,
    private val autoSyncEnabled: State<Boolean>,
    private val viewModel: SettingsViewModel,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Reading every value here subscribes this body to all of these states, so a change to any
        // one of them recomposes it.
        val baseUrl = syncBaseUrl.value
        val isConnected = isSyncConnected.value
        val email = syncConnectedEmail.value
        // This value is taken from UserSession, not from a State passed to the constructor like
        // the others.
        val userId = UserSession.currentUserId
        val lastSync = lastSyncTime.value
        val syncing = isSyncing.value
        val progress = syncProgress.value
        val error = syncError.value
        val autoSync = autoSyncEnabled.value
        // These view-model wrappers are built anew on every composition.
        val onSaveUrl = SaveSyncBaseUrl(viewModel)
        val onSignIn = SyncSignIn(viewModel)
        val onSignOut = SyncSignOut(viewModel)
        val onSyncNow = SyncNow(viewModel)
        val onSetAutoSync = SetAutoSync(viewModel)
        val onClearError = ClearSyncError(viewModel)
        // Only the log opener is remembered, keyed on its state holder.
        val onViewLog = remember(showSyncLog) { OpenSyncLog(showSyncLog) }
        SyncSectionContent(
            baseUrl,
            isConnected,
            email,
            userId,
            lastSync,
            syncing,
            progress,
            error,
            autoSync,
            onSaveUrl,
            onSignIn,
            onSignOut,
            onSyncNow,
            onSetAutoSync,
            onClearError,
            onViewLog,
        )
    }
}
