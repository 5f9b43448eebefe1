package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class KeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        // Hides the confirmation only; the draft stays and onDismiss is not called.
        // Keyless remember: the action keeps the dialog state holder from the first composition.
        val onClick = remember { DismissDiscardDialogAction(showDiscardConfirm) }
        TextButton(onClick = onClick) {
            Text("Keep editing")
        }
    }
}
