/*
 * Invoking it clears the shared discard dialog flag, hiding that dialog.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideDiscardDialogAction(
    private val showDiscardDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = false
    }
}
