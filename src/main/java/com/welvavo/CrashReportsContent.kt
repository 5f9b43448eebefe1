/*
 * Renders the section that tells the user where crash reports and the sync_debug.log file are kept
 * and how to copy them off the device. The caller supplies the crash directory path. The log path
 * and both adb commands are built from the Context's filesDir and package name. Each row gets its
 * click handler from an action factory that receives the context, the coroutine scope and the
 * snackbar host, so the handler can run work in that scope and report back through the shared
 * snackbar.
 */
package com.welvavo

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Crash report and app log file locations, plus ADB pull commands for both. */
@Composable
internal fun ColumnScope.CrashReportsContent(
    crashDirPath: String,
    context: Context,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    Text(
        "Crash reports are stored in the app's external files folder. " +
            "Open any file manager (e.g. Files by Google), navigate to Internal Storage → Android → data → " +
            "com.welvavo → files → crash_reports.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(12.dp))
    PathRow(
        label = "Crash reports (file manager)",
        path = crashDirPath,
        onClick = crashReportsFolderAction(context, crashDirPath, scope, snackbar),
    )
    Spacer(Modifier.height(8.dp))
    // The log path is built under the app's internal filesDir, which other apps and file managers
    // cannot browse, so the row's label points to ADB instead.
    PathRow(
        label = "App log file (internal, ADB only)",
        path = context.filesDir.absolutePath + "/sync_debug.log",
        onClick = syncLogFileAction(context, scope, snackbar),
    )

    Spacer(Modifier.height(12.dp))
    Text("ADB pull commands:", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(4.dp))
    // The package name is read once so that both commands share it; for a package com.welvavo the
    // first command becomes adb pull /sdcard/Android/data/com.welvavo/files/crash_reports/ .
    val pkg = context.packageName
    AdbCommandRow(
        command = "adb pull /sdcard/Android/data/$pkg/files/crash_reports/ .",
        onClick = adbCrashReportsCopyAction(context, pkg, scope, snackbar),
    )
    Spacer(Modifier.height(4.dp))
    AdbCommandRow(
        command = "adb pull /data/data/$pkg/files/sync_debug.log .",
        onClick = adbSyncLogCopyAction(context, pkg, scope, snackbar),
    )
}
