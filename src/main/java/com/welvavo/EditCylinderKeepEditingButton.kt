package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Keep editing button for the cylinder dialog; a click sets the discard-confirmation flag to false
 * through an EditCylinderKeepEditingAction.
 */
internal class EditCylinderKeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // remember has no key, so the action keeps the state object passed on the first
        // composition.
        TextButton(onClick = remember { EditCylinderKeepEditingAction(showDiscardConfirm) }) { Text("Keep editing") }
    }
}
