/*
 * Shows the QR dialog by setting the shared showQrDialog state to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowQrDialogAction(
    private val showQrDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQrDialog.value = true
    }
}
