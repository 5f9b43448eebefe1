/*
 * Callback asking AiViewModel to fetch available models with its own apiKey.
 */
package com.welvavo

internal class FetchModelsAction(
    private val viewModel: AiViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.fetchAvailableModels(viewModel.apiKey)
    }
}
