/*
 * Sets the discard dialog flag to false when invoked, closing that dialog.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissDiscardDialogAction(
    private val showDiscardDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
