/*
 * Composable "Discard" text button for the discard confirmation: a click hides the confirmation by
 * clearing showDiscardConfirm and then calls onDismiss.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissButton(
    private val onDismiss: () -> Unit,
    private val showDiscardConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        TextButton(
            onClick = {
                showDiscardConfirm.value = false
                onDismiss()
            },
            content = { Text("Discard") },
        )
    }
}
