package com.welvavo

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/** Scrollable list of buddy rows with a click-to-toggle selection. */
internal class BuddyListContent(
    private val allBuddies: List<Buddy>,
    private val selectedIds: MutableState<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(p1: LazyListScope) {
        // Each row reads the selection state itself, so a toggle recomposes the rows whose look
        // depends on it.
        // The key is null, so rows are identified by index. Every row gets a null content type.
        p1.items(allBuddies.size, null, BuddyContentType(BuddyNoContentType, allBuddies)) {
            BuddyItemContent(allBuddies, selectedIds).invoke(this, it)
        }
    }
}
