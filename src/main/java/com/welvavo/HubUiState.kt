/*
 * State for the hub, starting as loading with an empty query and no sites.
 */
package com.welvavo

data class HubUiState(
    val loading: Boolean = true,
    val searchQuery: String = "",
    val sites: List<DiveSiteSuggestionDto> = emptyList()
)
