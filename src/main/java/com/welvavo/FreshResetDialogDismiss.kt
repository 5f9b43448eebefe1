/*
 * Closes the fresh-reset dialog when invoked by clearing its shared Compose visibility flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class FreshResetDialogDismiss(
    private val showFreshResetDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFreshResetDialog.value = false
    }
}
