/*
 * Callback that forwards the entered text unchanged to AiViewModel.sendMessage.
 */
package com.welvavo

internal class SendChatMessageAction(
    private val viewModel: AiViewModel
) : (String) -> Unit {
    override fun invoke(msg: String) {
        viewModel.sendMessage(msg)
    }
}
