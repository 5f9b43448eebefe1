/*
 * Click handler that opens the mark-invalid dialog by setting its visibility flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowMarkInvalidDialogAction(
    private val showMarkInvalidDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMarkInvalidDialog(showMarkInvalidDialog, true)
    }
}
