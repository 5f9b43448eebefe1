/*
 * Click handler that passes crashDirPath unchanged to copyToClipboard, then shows "Path copied"
 * from a coroutine on the held scope.
 */
package com.welvavo

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CopyCrashPathAction(
    private val context: Context,
    private val crashDirPath: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, crashDirPath)
        scope.launch { showPathCopied(snackbar) }
    }
}
