/*
 * Fills the location dropdown with one item per suggestion in state, in list order. Each item
 * forwards its own suggestion to the view model when clicked.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.LocationMenuItems(
    state: AddDiveSiteUiState,
    viewModel: AddDiveSiteViewModel,
) {
    // While suggestions are loading, a placeholder item that does nothing sits above any
    // suggestions already in state.
    if (state.locationSuggestionsLoading) {
        DropdownMenuItem(
            text = { Text("Loading…") },
            onClick = emptyLocationAction,
        )
    }
    state.locationSuggestions.forEach { suggestion ->
        DropdownMenuItem(
            text = { LocationSuggestionText(suggestion) },
            onClick = locationSuggestionSelected(viewModel, suggestion),
        )
    }
}
