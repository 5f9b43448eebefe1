package com.welvavo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("log", text))
}

/**
 * With trace mode on the whole log file (filesDir/sync_debug.log, kept across runs) is taken;
 * otherwise the entries held in memory.
 */
internal fun syncLogText(context: Context, trace: Boolean): String =
    if (trace) {
        File(context.filesDir, "sync_debug.log").takeIf { it.exists() }?.readText().orEmpty()
    } else {
        SyncLogger.entries.joinToString("\n")
    }

internal fun copyToClipboard(
    context: Context,
    scope: CoroutineScope,
    traceMode: MutableState<Boolean>,
    snackbar: SnackbarHostState
) {
    copyToClipboard(context, syncLogText(context, traceMode.value))
    scope.launch { snackbar.showSnackbar("Log copied to clipboard") }
}

internal fun shareSyncLog(context: Context, trace: Boolean) {
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, "WelvaVo app log")
        .putExtra(Intent.EXTRA_TEXT, syncLogText(context, trace))
    context.startActivity(Intent.createChooser(send, "Share log").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
