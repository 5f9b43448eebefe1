/*
 * Callback that asks AiViewModel to stop generating a reply.
 */
package com.welvavo

internal class StopGenerationAction(
    private val viewModel: AiViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.stopGeneration()
    }
}
