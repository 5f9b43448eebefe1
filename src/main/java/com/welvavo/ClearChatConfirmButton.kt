/*
 * Renders the confirming button of the clear-chat prompt: a click asks AiViewModel to clear the
 * chat, then sets showClearChatConfirm false to close the prompt.
 */
package com.welvavo

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Suppress("KotlinConstantConditions")
internal class ClearChatConfirmButton(
    private val viewModel: AiViewModel,
    private val showClearChatConfirm: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Not remembered, so a new lambda is built on each recomposition.
        val onClick = {
            viewModel.clearChat()
            showClearChatConfirm.value = false
        }

        TextButton(
            onClick = onClick,
            content = { ClearChatLabel() }
        )
    }
}
