/*
 * Renders the list row at index as a DiveHeaderCard, selected when its id is in selectedIds.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DiveHeaderItemContent(
    private val items: List<DiveHeader>,
    private val selectedIds: Set<String>,
    private val onToggle: (DiveHeader) -> Unit
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        DiveHeaderCard(
            header = item,
            isSelected = selectedIds.contains(item.id),
            onClick = { onToggle(item) }
        )
    }
}
