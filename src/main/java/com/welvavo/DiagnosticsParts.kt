package com.welvavo

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun crashReportsDir(context: Context): File =
    File(context.getExternalFilesDir(null) ?: context.filesDir, "crash_reports")

@Composable
internal fun PathRow(label: String, path: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(label, style = MaterialTheme.typography.labelSmall)
        Text(path, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
    }
}

@Composable
internal fun AdbCommandRow(command: String, onClick: () -> Unit) {
    Text(command, Modifier.fillMaxWidth().clickable(onClick = onClick), style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
}

@Composable
internal fun DeviceInfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        Text(value, style = MaterialTheme.typography.bodySmall)
    }
}

private fun copyPathAction(context: Context, path: String, scope: CoroutineScope, snackbar: SnackbarHostState): () -> Unit = {
    copyToClipboard(context, path)
    scope.launch { snackbar.showSnackbar("Path copied") }
}

internal fun crashReportsFolderAction(context: Context, crashDirPath: String, scope: CoroutineScope, snackbar: SnackbarHostState) =
    copyPathAction(context, crashDirPath, scope, snackbar)

internal fun syncLogFileAction(context: Context, scope: CoroutineScope, snackbar: SnackbarHostState) =
    copyPathAction(context, context.filesDir.absolutePath + "/sync_debug.log", scope, snackbar)

internal fun adbCrashReportsCopyAction(context: Context, pkg: String, scope: CoroutineScope, snackbar: SnackbarHostState) =
    CopyAdbPullCommandAction(context, pkg, scope, snackbar)

internal fun adbSyncLogCopyAction(context: Context, pkg: String, scope: CoroutineScope, snackbar: SnackbarHostState) =
    CopyAppLogCommandAction(context, pkg, scope, snackbar)

/** Zips crash reports, the app log and device info into cacheDir/exports and offers to share it. */
internal suspend fun bundleAndNotify(context: Context, snackbar: SnackbarHostState) {
    val zipFile = withContext(Dispatchers.IO) {
        runCatching {
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val out = File(File(context.cacheDir, "exports").apply { mkdirs() }, "diagnostics_$stamp.zip")
            ZipOutputStream(out.outputStream()).use { zip ->
                crashReportsDir(context).listFiles()?.filter { it.isFile }?.forEach { f ->
                    zip.putNextEntry(ZipEntry("crash_reports/${f.name}")); zip.write(f.readBytes()); zip.closeEntry()
                }
                File(context.filesDir, "sync_debug.log").takeIf { it.exists() }?.let { f ->
                    zip.putNextEntry(ZipEntry("sync_debug.log")); zip.write(f.readBytes()); zip.closeEntry()
                }
                zip.putNextEntry(ZipEntry("device_info.txt"))
                zip.write("${Build.MANUFACTURER} ${Build.MODEL}\nAndroid ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\nApp ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n".toByteArray())
                zip.closeEntry()
            }
            out
        }.getOrNull()
    }
    if (zipFile == null) {
        snackbar.showSnackbar("Could not create the diagnostics bundle")
        return
    }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", zipFile)
    val send = Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, "Share diagnostics").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    snackbar.showSnackbar("Bundle saved: ${zipFile.name}")
}

/** The diagnostics panel opened from the Diagnostics row. */
@Composable
internal fun DiagnosticsDialog(showDiagnostics: MutableState<Boolean>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    AlertDialog(
        onDismissRequest = { showDiagnostics.value = false },
        title = { DiagnosticsTitle(AppCrashHandler.lastCrashFile(context) != null) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                CrashReportsContent(crashReportsDir(context).absolutePath, context, scope, snackbar)
                HorizontalDivider()
                with(BundleSectionContent(scope, context, snackbar)) { invoke() }
                HorizontalDivider()
                DeviceInfoContent(context)
                SnackbarHost(snackbar)
            }
        },
        confirmButton = { TextButton(onClick = { showDiagnostics.value = false }) { Text("Close") } },
    )
}
