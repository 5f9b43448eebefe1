/*
 * Click handler that passes copyToClipboard an adb pull command for sync_debug.log in the
 * package's internal data, then shows "Command copied".
 */
package com.welvavo

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CopyAppLogCommandAction(
    private val context: Context,
    private val pkg: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        copyToClipboard(context, "adb pull /data/data/$pkg/files/sync_debug.log .")
        // Launched because showSnackbar suspends while the message is visible.
        scope.launch { showCommandCopied(snackbar) }
    }
}
