/*
 * Shows "Command copied" and suspends until the snackbar is dismissed.
 */
package com.welvavo

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCommandCopied(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Command copied")
}
