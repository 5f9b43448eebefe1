package com.welvavo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Shown in place of the chat while it is empty: says what the next question will be about. */
@Composable
internal fun EmptyStateHint(isSpecific: Boolean, diveCount: Int) {
    Text(
        text = if (isSpecific) "Ask about the $diveCount selected dive${if (diveCount == 1) "" else "s"}."
        else "Ask anything about your logbook, profile, trips, briefings or equipment.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().padding(32.dp),
    )
}
