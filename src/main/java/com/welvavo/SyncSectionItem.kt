/*
 * Renders the Sync card as a lazy-list item. The summary depends only on the connection state, and
 * the expanded flag lives in syncExpanded. The content constructs a SyncSectionBody from the
 * forwarded states and the view model, then invokes it immediately.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class SyncSectionItem(
    private val syncExpanded: MutableState<Boolean>,
    private val isSyncConnected: State<Boolean>,
    private val showSyncLog: MutableState<Boolean>,
    private val syncBaseUrl: State<String?>,
    private val syncConnectedEmail: State<String?>,
    private val lastSyncTime: State<String?>,
    private val isSyncing: State<Boolean>,
    private val syncProgress: State<String?>,
    private val syncError: State<String?>,
    private val autoSyncEnabled: State<Boolean>,
    private val viewModel: SettingsViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val connected = isSyncConnected.value
        // For example, true shows "Connected", and false shows "Not connected".
        val summary = if (connected) "Connected" else "Not connected"
        val isExpanded = syncExpanded.value
        // Remembered per state holder, so the toggle object stays the same across recompositions.
        val onToggle = remember(syncExpanded) { SyncExpandToggle(syncExpanded) }
        SettingsSectionCard(
            title = "Sync",
            summary = summary,
            isExpanded = isExpanded,
            onToggle = onToggle,
            content = { SyncSectionBody(
                showSyncLog,
                syncBaseUrl,
                isSyncConnected,
                syncConnectedEmail,
                lastSyncTime,
                isSyncing,
                syncProgress,
                syncError,
                autoSyncEnabled,
                viewModel,
            )(this) }
        )
    }
}
