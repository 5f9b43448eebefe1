/*
 * Renders a text button that cancels a pending message deletion by resetting the shared
 * showDeleteMessageConfirm state to null, so no message is deleted.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Suppress("KotlinConstantConditions")
internal class CancelDeleteMessageButton(
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Null is the no-pending-message value that MessageDeleteRequest replaces with a message.
        val onCancel = remember {
            { showDeleteMessageConfirm.value = null }
        }

        TextButton(
            onClick = onCancel,
            content = { CancelDeleteLabel() }
        )
    }
}
