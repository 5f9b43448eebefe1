/*
 * Renders the Discard button, whose click closes the confirmation and then runs onDismiss.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Because showDiscardConfirm is not a remember key, a different state object passed later is not
 * seen by the cached handler.
 */
@Composable
internal fun EditProfessionalDiscardDismissButton(
onDismiss: () -> Unit,
showDiscardConfirm: MutableState<Boolean>
) {
    // The click handler is recreated only when onDismiss changes
    val onClick = remember(onDismiss) { EditProfessionalDismissDiscard(onDismiss, showDiscardConfirm) }
    TextButton(onClick = onClick) { Text("Discard") }
}
