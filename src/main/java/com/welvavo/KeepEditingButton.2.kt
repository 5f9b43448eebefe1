package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun KeepEditingButton(
    showDiscardDialog: MutableState<Boolean>
) {
    // Keyless remember: the action keeps the dialog state holder from the first composition.
    val onClick = remember { DismissDiscardDialogAction(showDiscardDialog) }
    TextButton(onClick = onClick) {
        Text("Keep editing")
    }
}
