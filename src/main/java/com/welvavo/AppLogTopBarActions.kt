package com.welvavo

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Top bar action buttons for the log screen.
 *
 * Copy  — copies the log to the clipboard.
 *
 * Share — shares the log.
 *
 * Clear — wipes the entire buffer and re-reads the entries from the logger.
 */
@Composable
internal fun RowScope.AppLogTopBarActions(
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    traceMode: MutableState<Boolean>,
    entries: MutableState<List<SyncLogEntry>>
) {
    // Copy gets the trace-mode state object, so it reads the current mode when it runs. Share
    // below reads the value when the button is tapped.
    IconButton(onClick = { copyToClipboard(context, scope, traceMode, snackbarHostState) }) {
        Icon(Icons.Default.ContentCopy, contentDescription = "Copy to clipboard")
    }
    IconButton(onClick = { shareSyncLog(context, traceMode.value) }) {
        Icon(Icons.Default.Share, contentDescription = "Share log")
    }
    // remember avoids allocating a new lambda on every recomposition
    val onClear = remember {
        {
            // Clear must run before the re-read. Otherwise the list would keep showing the entries
            // that were just cleared.
            SyncLogger.clear()
            entries.value = SyncLogger.entries
        }
    }
    IconButton(onClick = onClear) {
        Icon(Icons.Default.Delete, contentDescription = "Clear log")
    }
}
