/*
 * Adds the coordinate picker's rows to a lazy list when invoked with its scope. It adds a planned
 * dives section first, then saved sites, with a divider between them only when both are present.
 * Taps go to helper functions together with the shared onCoordinateSelected callback. Saved sites
 * are read from savedSitesState.value on each call, so the rows follow the state's value at that
 * point.
 */
package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** List content of [CoordinatePickerModal]: planned dives first, then saved dive sites. */
internal class CoordinatePickerModalListContent(
    private val plannedDives: List<CoordinatePickerModal.PlannedDivePickerItem>,
    private val onCoordinateSelected: (PickerSelection) -> Unit,
    private val savedSitesState: State<List<DiveSite>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        if (plannedDives.isNotEmpty()) {
            lazyColumn.item {
                Text(
                    "Planned Dives (Need coordinates)",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            // Keys from plannedDiveKey and savedSiteKey share one lazy list, which rejects
            // duplicate keys, so they must not collide. Linked dives are drawn at 0.55 alpha and
            // disabled, so they show as dimmed and do nothing when tapped.
            lazyColumn.items(items = plannedDives, key = { plannedDiveKey(it) }) { item ->
                Surface(
                    onClick =
                        remember(onCoordinateSelected, item) { { plannedDiveSelected(onCoordinateSelected, item) } },
                    modifier = Modifier.fillMaxWidth().alpha(if (item.linked) 0.55f else 1f),
                    enabled = item.linked.not(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = { plannedDiveItemContent(item) },
                )
                // The footer uses a disabled Surface with a no-op onClick and a transparent color,
                // so plannedDiveFooter is shown under each dive without reacting to taps.
                Surface(
                    onClick = {},
                    modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                    enabled = false,
                    color = Color.Transparent,
                    content = { plannedDiveFooter(item) },
                )
            }
        }

        // The divider is added only when both sections are non-empty, so a lone section never
        // starts or ends with it.
        if (plannedDives.isNotEmpty() &&
            savedSitesState.value.isNotEmpty()
        ) {
            lazyColumn.item {
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            }
        }

        if (savedSitesState.value.isNotEmpty()) {
            lazyColumn.item {
                Text(
                    "Saved Dive Sites",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }
            // Each saved site is always enabled, unlike planned dives, which can be disabled when
            // linked.
            lazyColumn.items(items = savedSitesState.value, key = { savedSiteKey(it) }) { site ->
                // Blank names and the "No Name" placeholder count as no name
                val siteName =
                    site.name.takeIf { it.isNotBlank() && it.equals("No Name", ignoreCase = true).not() }

                // The remembered click lambda is rebuilt when the callback, site or siteName
                // changes. A site named "  " or "NO NAME" passes null to savedSiteSelected, while
                // "Reef" passes "Reef". The row content still receives the whole site.
                Surface(
                    onClick =
                        remember(onCoordinateSelected, site, siteName) {
                            { savedSiteSelected(onCoordinateSelected, site, siteName) }
                        },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                    content = { savedSiteItemContent(site) },
                )
            }
        }
    }
}
