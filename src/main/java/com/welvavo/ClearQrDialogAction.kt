/*
 * Hides the QR dialog by setting the shared showQrDialog state to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ClearQrDialogAction(
    private val showQrDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQrDialog.value = false
    }
}
