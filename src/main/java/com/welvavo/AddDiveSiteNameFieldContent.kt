/*
 * Draws the dive site name text field and its suggestion dropdown inside an exposed dropdown menu
 * box. It reads everything from AddDiveSiteUiState and sends edits, focus changes, dismissals and
 * picks to AddDiveSiteViewModel. The field is the menu anchor, and whether the menu is open
 * depends only on state.nameMenuExpanded. The menu shows a hint when there is no location. When
 * there is one, it shows an optional loading row followed by the suggestions.
 */
package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow

/**
 * The opt-in covers the experimental Material 3 exposed dropdown APIs used below, such as
 * menuAnchor.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class AddDiveSiteNameFieldContent(
    private val state: AddDiveSiteUiState,
    private val viewModel: AddDiveSiteViewModel,
) {
    /**
     * This is an extension on ExposedDropdownMenuBoxScope so that menuAnchor and
     * ExposedDropdownMenu resolve, which means callers must invoke it inside an
     * ExposedDropdownMenuBox.
     */
    @Composable
    fun ExposedDropdownMenuBoxScope.Content() {
        // Keystrokes go through AddDiveSiteNameChange and focus changes through
        // AddDiveSiteFocusChanged, while menuAnchor ties the menu's placement to this field.
        OutlinedTextField(
            value = state.name,
            onValueChange = AddDiveSiteNameChange(viewModel),
            label = { Text("Dive site name *") },
            singleLine = true,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .menuAnchor()
                    .onFocusChanged(AddDiveSiteFocusChanged(viewModel)),
            textStyle = MaterialTheme.typography.bodySmall,
            placeholder = {
                Text(
                    if (state.hasLocation) {
                        "Start typing a dive site name"
                    } else {
                        "Pick location first, then type"
                    },
                    style = MaterialTheme.typography.bodySmall,
                )
            },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = state.nameMenuExpanded)
            },
        )
        // A dismiss request only asks the view model to collapse, and the menu stays open until
        // state.nameMenuExpanded becomes false.
        ExposedDropdownMenu(
            expanded = state.nameMenuExpanded,
            onDismissRequest = { viewModel.onNameMenuExpandedChange(false) },
        ) {
            // These values are read once into locals so that every branch below works from the
            // same values.
            val hasLocation = state.hasLocation
            val loading = state.diveSiteSuggestionsLoading
            val suggestions = state.diveSiteSuggestions
            // Without a location the only row is a hint whose click closes the menu, and
            // suggestions are hidden even if the list is non-empty.
            if (!hasLocation) {
                DropdownMenuItem(
                    text = {
                        Text(
                            "Pick location on the map first to search dive sites.",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    },
                    onClick = { viewModel.onNameMenuExpandedChange(false) },
                )
            } else {
                // The loading row's empty click handler neither closes the menu nor selects
                // anything, and it sits above any suggestions already held, so earlier results
                // stay visible while loading.
                if (loading) {
                    DropdownMenuItem(
                        text = {
                            Text(
                                "Loading dive sites in area…",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        },
                        onClick = {},
                    )
                }
                // Clicking a row passes the whole site to onDiveSiteSuggestionSelected without
                // closing the menu here, and an empty list shows no rows.
                suggestions.forEach { site ->
                    DropdownMenuItem(
                        text = {
                            Column {
                                Text(
                                    text = site.name,
                                    style = MaterialTheme.typography.bodySmall,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // A null country becomes empty and whitespace is trimmed, so "
                                // Malta " shows "Malta" and a blank country adds no second line.
                                val country = site.country?.trim().orEmpty()
                                if (country.isNotBlank()) {
                                    Text(
                                        text = country,
                                        style = MaterialTheme.typography.labelSmall,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        },
                        onClick = { viewModel.onDiveSiteSuggestionSelected(site) },
                    )
                }
            }
        }
    }
}
