package com.welvavo

/**
 * Top-level handler for clearing dive context in the AI ViewModel.
 */
internal class ClearDiveContextHandler(
    private val viewModel: AiViewModel,
) : () -> Unit {
    /**
     * Passing null clears the dive context; nothing else is reset here.
     */
    override fun invoke() {
        viewModel.setDiveContext(null)
    }
}
