/*
 * Dismisses the reupload dialog only by clearing its shared visibility flag, starting no reupload.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ReuploadDialogDismiss(
    private val showReuploadDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReuploadDialog.value = false
    }
}
