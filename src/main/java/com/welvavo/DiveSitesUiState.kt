/*
 * Holds dive site list state. It starts loading, with filter ALL, sort MOST_RECENT, and a null
 * reference point, error and sharing site.
 */
package com.welvavo

data class DiveSitesUiState(
    val loading: Boolean = true,
    val searchQuery: String = "",
    val filter: DiveSitesFilter = DiveSitesFilter.ALL,
    val sort: DiveSitesSort = DiveSitesSort.MOST_RECENT,
    val referencePoint: Pair<Double, Double>? = null,
    val items: List<DiveSiteListItem> = emptyList(),
    val errorMessage: String? = null,
    val sharingSiteId: String? = null,
)
