/*
 * Shows "Path copied", suspending the caller until the snackbar is dismissed.
 */
package com.welvavo

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPathCopied(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Path copied")
}
