/*
 * Draws one dive-computer list entry as a card whose whole surface and checkbox both call the
 * caller's onClick, so the selection lives outside and comes back in as isSelected.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One dive listed on the dive computer: date, depth, time, new/stored mark; a tap toggles its selection. */
@Composable
fun DiveHeaderCard(header: DiveHeader, isSelected: Boolean, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The new checked value is ignored, so tapping the box does exactly what tapping the
            // card does.
            Checkbox(checked = isSelected, onCheckedChange = { onClick() })
            Column(Modifier.weight(1f)) {
                // Swaps the ISO 'T' for a space and keeps the first 16 characters, so
                // YYYY-MM-DDTHH:MM:SS shows as YYYY-MM-DD HH:MM; shorter strings pass through
                // whole.
                Text(header.datetime.replace('T', ' ').take(16), fontWeight = FontWeight.SemiBold)
                Text("${formatDepth(header.maxDepth)} · ${formatDuration(header.divetime)}",
                    style = MaterialTheme.typography.bodySmall)
            }
            // New dives take the primary colour and stored ones the muted onSurfaceVariant.
            Text(if (header.isNew) "New" else "Stored", style = MaterialTheme.typography.labelSmall,
                color = if (header.isNew) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
