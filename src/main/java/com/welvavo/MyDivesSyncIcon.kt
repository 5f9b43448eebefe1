/*
 * Chooses the sync icon from the connection state: a sync icon when connected and a cloud-off icon
 * otherwise, each with matching accessibility text.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun MyDivesSyncIcon(
    isSyncConnected: State<Boolean>,
    syncState: State<SyncUiState>
) {
    val icon = if (isSyncConnected.value) Icons.Filled.Sync else Icons.Filled.CloudOff
    val description = if (isSyncConnected.value) "Sync now" else "Cloud offline"
    // Syncing is checked first, so a sync in progress dims the icon even while connected. Only a
    // connected state that is not syncing gets the primary color.
    val tint = when {
        syncState.value is SyncUiState.Syncing -> MaterialTheme.colorScheme.onSurfaceVariant
        isSyncConnected.value -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    Icon(icon, contentDescription = description, tint = tint)
}
