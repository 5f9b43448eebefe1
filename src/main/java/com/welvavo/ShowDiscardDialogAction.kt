/*
 * Invoking it sets the discard dialog flag to true, the counterpart of the hide and dismiss
 * actions.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowDiscardDialogAction(
    private val showDiscardDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDiscardDialog.value = true
    }
}
