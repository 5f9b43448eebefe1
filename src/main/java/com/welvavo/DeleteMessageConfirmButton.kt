/*
 * Renders the confirming button of the delete-message prompt, deleting the message held in
 * showDeleteMessageConfirm through AiViewModel and then resetting that state to null.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("KotlinConstantConditions")
internal class DeleteMessageConfirmButton(
    private val showDeleteMessageConfirm: MutableState<ChatMessage?>,
    private val viewModel: AiViewModel
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onConfirm = {
            showDeleteMessageConfirm.value?.let {
                viewModel.deleteMessage(it)
            }
            showDeleteMessageConfirm.value = null
        }

        TextButton(
            onClick = onConfirm,
            content = { DeleteMessageLabel() }
        )
    }
}
