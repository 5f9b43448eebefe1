package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Top-level handler for saving a model selection from the change model dialog.
 * Persists the selected model and closes the dialog.
 */
internal class SaveModelHandler(
    private val viewModel: AiViewModel,
    private val showChangeModelDialog: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * The dialog closes only after saveSelectedModel returns; an exception leaves it open.
     */
    override fun invoke(model: String) {
        viewModel.saveSelectedModel(model)
        showChangeModelDialog.value = false
    }
}
