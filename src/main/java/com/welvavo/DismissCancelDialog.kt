/*
 * Closes the cancel dialog by clearing its shared visibility flag, and does nothing else.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissCancelDialog(
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showCancelDialog.value = false }
}
