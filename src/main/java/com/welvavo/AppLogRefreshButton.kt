/*
 * On click, puts SyncLogger.entries into caller-held state, so the shown list changes only when
 * that state is written.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Refresh button — re-reads the entries from SyncLogger into the entries state.
 */
@Composable
internal fun AppLogRefreshButton(entries: MutableState<List<SyncLogEntry>>) {
    // SyncLogger is read at click time, not during composition, so each tap picks up whatever the
    // logger holds at that moment.
    val onRefresh = {
        entries.value = SyncLogger.entries
    }
    IconButton(onClick = onRefresh) {
        Icon(
            imageVector        = Icons.Default.Refresh,
            contentDescription = "Refresh",
            tint               = MaterialTheme.colorScheme.primary
        )
    }
}
