/*
 * Confirms the reupload dialog by hiding it before running the reupload callback, so it closes
 * even if that callback throws.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ReuploadDialogConfirm(
    private val onReuploadAllDives: () -> Unit,
    private val showReuploadDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showReuploadDialog.value = false
        onReuploadAllDives()
    }
}
