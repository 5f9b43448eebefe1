/*
 * Fills a dropdown menu with one item per model, in list order, and gives each item a select
 * action that shares the selected-model and dropdown-open states.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Renders each available model as a dropdown item. */
internal class ModelDropdownItems(
    private val models: List<GeminiModel>,
    private val selectedModel: MutableState<String>,
    private val dropdownOpen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // An empty list adds no items, and the menu stays empty.
        models.forEach { model ->
            DropdownMenuItem(
                text = { modelItemContent(model) },
                // The click handler is remembered per model
                onClick = remember(model) { modelSelectAction(model, selectedModel, dropdownOpen) }
            )
        }
    }
}
