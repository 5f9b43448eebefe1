package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class KeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        // Hides the confirmation only; the draft stays and onDismiss is not called.
        TextButton(
            onClick = { showDiscardConfirm.value = false },
            content = { Text("Keep editing") },
        )
    }
}
