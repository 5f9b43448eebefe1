/*
 * Lists the dive site filter choices kept in DiveSitesUiState.filter.
 */
package com.welvavo

enum class DiveSitesFilter {
    ALL,
    DIVED,
    RECORDED,
    WISHLIST,
    SHARED,
}
