/*
 * Composable "Discard" text button for the discard confirmation; a click first hides the
 * confirmation by clearing the shared flag, then calls onDismiss to leave the form.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddCylinderDiscardDismissButton(
    private val onDismiss: () -> Unit,
    private val showDiscardConfirm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                showDiscardConfirm.value = false
                onDismiss()
            },
            content = { Text("Discard") }
        )
    }
}
