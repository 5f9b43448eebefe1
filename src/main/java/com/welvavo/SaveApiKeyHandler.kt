package com.welvavo

/**
 * Top-level handler for saving an API key and model to the AI ViewModel.
 */
internal class SaveApiKeyHandler(
    private val viewModel: AiViewModel,
) : (String, String) -> Unit {
    /**
     * Key and model go to AiViewModel together in one call, in that order.
     */
    override fun invoke(key: String, model: String) {
        viewModel.saveApiKeyAndModel(key, model)
    }
}
