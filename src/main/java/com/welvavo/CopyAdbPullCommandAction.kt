/*
 * Click handler that passes copyToClipboard an adb pull command for the package's crash_reports
 * folder on shared storage, then launches a "Command copied" snackbar.
 */
package com.welvavo

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CopyAdbPullCommandAction(
    private val context: Context,
    private val pkg: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        // The trailing " ." makes adb save the folder into the current directory.
        copyToClipboard(context, "adb pull /sdcard/Android/data/$pkg/files/crash_reports/ .")
        scope.launch { showCommandCopied(snackbar) }
    }
}
