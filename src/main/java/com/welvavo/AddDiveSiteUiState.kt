/*
 * Immutable state for the add-dive-site form: location and name suggestions with their loading and
 * menu flags, chosen coordinates, submitting, and errors. Every field has a default, so a no-arg
 * instance is the empty form.
 */
package com.welvavo

data class AddDiveSiteUiState(
    val locationQuery: String = "",
    val locationSuggestions: List<LocationSuggestion> = emptyList(),
    val locationSuggestionsLoading: Boolean = false,
    val locationMenuExpanded: Boolean = false,
    val name: String = "",
    val kind: SyncedDiveSiteKind = SyncedDiveSiteKind.RECORDED,
    val latitude: Double? = null,
    val longitude: Double? = null,
    /** Text shown in the Location box. */
    val locationLabel: String = "",
    val diveSiteSuggestions: List<DiveSiteSuggestionDto> = emptyList(),
    val diveSiteSuggestionsLoading: Boolean = false,
    val nameMenuExpanded: Boolean = false,
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    val errorDetails: String? = null,
) {
    /**
     * Needs both coordinates non-null and passing CoordinateValidation; locationLabel is not
     * checked.
     */
    val hasLocation: Boolean
        get() = latitude != null && longitude != null && CoordinateValidation.isValid(latitude, longitude)
}
