/*
 * Shows a suggestion's display name in small body text, cut off with an ellipsis after two lines.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun LocationSuggestionText(suggestion: LocationSuggestion) {
    Text(
        suggestion.displayName,
        style = MaterialTheme.typography.bodySmall,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )
}
