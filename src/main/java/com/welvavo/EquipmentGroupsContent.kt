/*
 * Fills a lazy list with one header per equipment type, followed by a clickable row for each item
 * of that type. Each row shows a display name and dive count, and gets a tinted background and an
 * icon when the item's id is in selectedIds. Clicks are handled by EquipmentRowClickAction, which
 * receives the row's item, its selected flag, the whole selection, the callback and the shared
 * suit state. Highlighting follows the list given at construction, so a new selection shows only
 * through an instance built with the updated list.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.SortedMap

/**
 * The map's sorted order fixes the order of groups on screen; selection is tested per row by
 * searching selectedIds.
 */
internal class EquipmentGroupsContent(
    private val groupedByType: SortedMap<String, List<Equipment>>,
    private val selectedIds: List<String>,
    private val onSelectionChanged: (List<String>, String?) -> Unit,
    private val currentSuitState: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Groups come out in the map's key order, each adding one header item before its rows.
        groupedByType.forEach { (type, items) ->
            listScope.item { EquipmentGroupHeader(type) }
            // With a null key, rows are keyed by position, so per-row composition state follows
            // the index rather than the item when lists change.
            listScope.items(
                count = items.size,
                key = null,
                itemContent = { index ->
                    val item = items[index]
                    val selected = item.id in selectedIds
                    Surface(
                        onClick = EquipmentRowClickAction(
                            item,
                            selected,
                            selectedIds,
                            onSelectionChanged,
                            currentSuitState
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = if (selected)
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                        else
                            MaterialTheme.colorScheme.surfaceVariant
                    ) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The weighted column takes the width left after the icon, which keeps
                            // the icon at the row's end.
                            Column(Modifier.weight(1f)) {
                                // Null or blank brand and model are dropped, so the joined name
                                // has no stray spaces.
                                val brandPart = item.brand?.takeIf { it.isNotBlank() }
                                val modelPart = item.model?.takeIf { it.isNotBlank() }
                                // Brand "Acme" with no model gives "Acme"; with neither, type
                                // "Fins" gives "Unnamed Fins", and a null type gives "Unnamed
                                // Item".
                                val fullName = listOfNotNull(brandPart, modelPart)
                                    .joinToString(" ")
                                    .ifBlank { "Unnamed ${item.type ?: "Item"}" }
                                Text(
                                    fullName,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodySmall,
                                    fontWeight = FontWeight.Medium
                                )
                                // The dive count shows on a second, smaller line under the name.
                                Text(
                                    "${item.actualDives} dives",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                            // Only selected rows get the icon; in unselected rows the name column
                            // fills the whole width.
                            if (selected)
                                Icon(
                                    Icons.Filled.Add,
                                    "Selected",
                                    Modifier.size(20.dp),
                                    MaterialTheme.colorScheme.primary
                                )
                        }
                    }
                }
            )
        }
    }
}
