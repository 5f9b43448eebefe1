/*
 * Writes edited location text into shared state, cut to its first 120 characters, so a
 * 130-character input keeps 120.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class LocationChangeHandler(
    private val site: DiveSiteListItem,
    private val location: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        // Only wishlist and recorded sites accept location edits.
        if (site.source == DiveSiteSource.WISHLIST || site.source == DiveSiteSource.RECORDED) {
            location.value = value.take(120)
        }
    }
}
