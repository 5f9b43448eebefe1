/*
 * Binds one suggestion into a click callback, so each item reports its own suggestion.
 */
package com.welvavo

internal fun locationSuggestionSelected(
    viewModel: AddDiveSiteViewModel,
    suggestion: LocationSuggestion,
): () -> Unit =
    { viewModel.onLocationSuggestionSelected(suggestion) }
