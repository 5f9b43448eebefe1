/*
 * Copies the pending export's source file to the chosen uri and reports the outcome in a snackbar.
 * The copy runs in the caller's coroutine context. Only the snackbar call switches to the main
 * dispatcher, and the task stays suspended until that snackbar is dismissed.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExportImageTask(
    private val context: Context,
    private val pending: PendingExport,
    private val uri: Uri,
    private val snackbarHostState: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ok = copyFileToUri(context, pending.source, uri)
        // The snackbar is shown from the main thread.
        withContext(Dispatchers.Main) {
            snackbarHostState.showSnackbar(if (ok) "Image saved" else "Could not save image")
        }
    }
}
