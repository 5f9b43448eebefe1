package com.welvavo

/**
 * Top-level handler for fetching the available models.
 */
internal class FetchModelsHandler(
    private val viewModel: AiViewModel,
) : (String) -> Unit {
    /**
     * The key is forwarded unchanged, empty or blank strings included.
     */
    override fun invoke(apiKey: String) {
        viewModel.fetchAvailableModels(apiKey)
    }
}
