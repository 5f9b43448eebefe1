/*
 * Click handler that passes the absolute path of sync_debug.log in the app's internal files
 * directory to copyToClipboard, then shows "Path copied".
 */
package com.welvavo

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CopySyncLogAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, context.filesDir.absolutePath + "/sync_debug.log")
        scope.launch { showPathCopied(snackbar) }
    }
}
