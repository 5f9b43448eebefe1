/*
 * Fills a lazy list with one entry per group, keyed by group id. Each entry shows a header whose
 * toggle flips that group's flag in the shared expanded map. While the group is expanded, it also
 * shows one row per site, and clicking a row sets the shared selection.
 */
package com.welvavo

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DiveSitesGroupsBuilder(
    private val groups: List<DiveSiteGroupUi>,
    private val expandedGroups: SnapshotStateMap<String, Boolean>,
    private val selected: MutableState<DiveSiteListItem?>
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.items(groups, key = { it.id }) { group ->
            // Groups are expanded unless they were collapsed explicitly.
            val expanded = expandedGroups[group.id] ?: true
            DiveSiteGroupHeader(group, expanded, { expandedGroups[group.id] = !expanded })
            if (expanded) {
                for (item in group.items) {
                    // Keying remember on the item keeps the same click lambda across
                    // recompositions until the item changes.
                    val onClick = remember(item) { { selected.value = item } }
                    DiveSiteRow(item, onClick)
                }
            }
        }
        scope.item {
            // A blank 80 dp item ends the list below the last group.
            Spacer(Modifier.height(80.dp))
        }
    }
}
