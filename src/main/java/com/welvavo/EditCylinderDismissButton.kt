/*
 * Cancel button for the cylinder dialog; clicking it runs an EditCylinderDismissAction built from
 * onDismiss and the discard-confirmation state.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EditCylinderDismissButton(
    private val onDismiss: () -> Unit,
    private val showDiscardConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // remember is keyed only on onDismiss, so only a new callback rebuilds the action.
        TextButton(onClick = remember(onDismiss) { EditCylinderDismissAction(onDismiss, showDiscardConfirm) }) { Text("Cancel") }
    }
}
