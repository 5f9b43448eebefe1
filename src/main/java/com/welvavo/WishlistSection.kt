/*
 * Adds one card per wishlist site to a lazy list, keyed by site id, then a gap item. Renaming a
 * site writes the site and its current name into the two shared states.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class WishlistSection(
    private val wishlistSitesState: State<List<DiveSite>>,
    private val onNavigateToPreDive: () -> Unit,
    private val renamingSiteState: MutableState<DiveSite?>,
    private val renameTextState: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val wishlistSites = wishlistSitesState.value
        lazyColumn.items(wishlistSites, key = { it.id }) { site ->
            val onRename = remember(site) { { renamingSiteState.value = site; renameTextState.value = site.name } }
            // onRename is remembered per site, so the lambda is rebuilt only when that site value
            // changes.
            WishlistSiteCard(site, onNavigateToPreDive, onRename)
        }
        lazyColumn.item { LazyListHorizontalGap() }
    }
}
