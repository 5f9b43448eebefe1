package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Top-level handler for dismissing the change model dialog.
 */
internal class DismissChangeModelDialog(
    private val showChangeModelDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Closes without saving; no selection reaches AiViewModel through this path.
     */
    override fun invoke() {
        showChangeModelDialog.value = false
    }
}
