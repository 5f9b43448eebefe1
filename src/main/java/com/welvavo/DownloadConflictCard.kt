/*
 * Shows one download conflict: the incoming dive's time, depth and duration next to the stored
 * dive's and the stored device's name. It also shows one chip per ConflictDecision value; clicking
 * a chip only reports it through onDecide, so the caller must hold the choice and pass it back as
 * decision.
 */
package com.welvavo

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A downloaded dive that matches a stored dive from another device; [decision] null means UPDATE. */
@Composable
fun DownloadConflictCard(conflict: DiveConflict, decision: ConflictDecision?, onDecide: (ConflictDecision) -> Unit) {
    // With no decision yet, the UPDATE chip shows as selected.
    val chosen = decision ?: ConflictDecision.UPDATE
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp)) {
            // For example "2024-03-05T10:15:30" becomes "2024-03-05 10:15".
            Text(conflict.incoming.datetime.replace('T', ' ').take(16), fontWeight = FontWeight.SemiBold)
            Text("Downloaded: ${formatDepth(conflict.incoming.maxDepth)} · ${formatDuration(conflict.incoming.divetime)}",
                style = MaterialTheme.typography.bodySmall)
            Text("Stored (${conflict.existing.deviceName}): ${formatDepth(conflict.existing.maxDepth)} · ${formatDuration(conflict.existing.divetime)}",
                style = MaterialTheme.typography.bodySmall)
            Row {
                // Chips follow the enum's declaration order and are labelled with the raw constant
                // name.
                ConflictDecision.entries.forEach { d ->
                    FilterChip(selected = chosen == d, onClick = { onDecide(d) }, label = { Text(d.name) },
                        modifier = Modifier.padding(end = 8.dp))
                }
            }
        }
    }
}
