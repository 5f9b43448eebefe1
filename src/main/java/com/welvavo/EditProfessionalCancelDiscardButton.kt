/*
 * Renders the Cancel button of the discard confirmation; clicking it only hides the confirmation.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun EditProfessionalCancelDiscardButton(
showDiscardConfirm: MutableState<Boolean>
) {
    // With no remember keys, the first handler is kept, bound to the first showDiscardConfirm
    // passed in.
    val onClick = remember { EditProfessionalHideDiscardConfirmButton(showDiscardConfirm) }
    TextButton(onClick = onClick) { Text("Cancel") }
}
