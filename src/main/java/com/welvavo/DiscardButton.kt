/*
 * Composable Discard button for a discard confirmation that hides the confirmation and then hands
 * control to the caller's dismiss callback.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DiscardButton(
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
