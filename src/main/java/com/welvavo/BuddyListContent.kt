package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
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

/** Scrollable list of buddy rows with a click-to-toggle selection. */
private class BuddyListContent(
    private val allBuddies: List<Buddy>,
    private val selectedIds: MutableState<Set<String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Each row reads the selection state itself, so a toggle recomposes the rows whose look
        // depends on it.
        lazyColumn.items(allBuddies) { buddy ->
            val isSelected = selectedIds.value.contains(buddy.id)
            // The click handler sees isSelected as it was when this row was composed. It rebuilds
            // the set with plus or minus rather than changing it in place, so the state gets a new
            // value. Being a set, it never holds an id twice.
            Surface(
                onClick = {
                    selectedIds.value = if (isSelected) selectedIds.value - buddy.id else selectedIds.value + buddy.id
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the name the leftover width, so the trailing icon stays at
                    // the right edge.
                    Text(
                        buddy.name,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f),
                    )
                    // Only selected rows get a trailing icon; unselected rows show just the name.
                    if (isSelected) {
                        Icon(
                            Icons.Filled.Add,
                            contentDescription = "Selected",
                            modifier = Modifier.size(20.dp),
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }
}
