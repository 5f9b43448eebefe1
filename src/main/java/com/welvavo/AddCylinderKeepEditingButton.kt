/*
 * Composable "Keep editing" text button whose click only clears the shared discard-confirmation
 * flag, hiding the prompt and leaving the form's field states untouched.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddCylinderKeepEditingButton(
    private val showDiscardConfirm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { showDiscardConfirm.value = false },
            content = { Text("Keep editing") }
        )
    }
}
