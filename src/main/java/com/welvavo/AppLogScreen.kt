package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app log: SyncLogger's entries with a level filter, trace toggle, refresh, copy, share and clear. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppLogScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val traceMode = remember { mutableStateOf(false) }
    val entries = remember { mutableStateOf(SyncLogger.entries) }
    val filter = remember { mutableStateOf<SyncLogLevel?>(null) }
    val listState = rememberLazyListState()
    val displayed = entries.value.filter { filter.value == null || it.level == filter.value }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("App log") },
                navigationIcon = { AppLogBackButton(onBack) },
                actions = { AppLogTopBarActions(context, scope, snackbarHostState, traceMode, entries) }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TraceModeToggleButton(traceMode)
                AllLevelsFilterChip(filter)
                SyncLogLevel.entries.forEach { LogLevelFilterChip(it, filter) }
                AppLogRefreshButton(entries)
            }
            AppLogEntryList(displayed, listState)
        }
    }
}

@Composable
internal fun SyncLogEntryRow(entry: SyncLogEntry) {
    val color = when (entry.level) {
        SyncLogLevel.ERROR -> MaterialTheme.colorScheme.error
        SyncLogLevel.WARN -> Color(0xFFFF8F00)
        else -> MaterialTheme.colorScheme.onSurface
    }
    SelectionContainer {
        Text(entry.toString(), color = color, fontFamily = FontFamily.Monospace, fontSize = 11.sp, lineHeight = 14.sp)
    }
}
