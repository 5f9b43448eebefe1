package com.welvavo

import androidx.compose.runtime.MutableState
import java.io.File

// Parses the import log into sessions (empty when there is no log file) and marks loading as done
internal fun loadDcImportSessions(
    getLogFile: () -> File?,
    sessionsState: MutableState<List<List<DcLogRow>>>,
    loadedState: MutableState<Boolean>,
) {
    sessionsState.value = getLogFile()?.let { parseDcImportSessions(it) } ?: emptyList()
    // Set last, so observers seeing loaded as true already find the parsed sessions.
    loadedState.value = true
}
