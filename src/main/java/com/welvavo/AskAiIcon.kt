/*
 * Composable icon for the ask-AI action whose tint shows whether any dive ids are selected.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class AskAiIcon(
    private val selectedIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.AutoAwesome,
            contentDescription = "Ask AI about selected dives",
            tint = if (selectedIds.value.isNotEmpty()) {
                // Primary tint when the selection is non-empty; the state is read here, so the
                // icon recomposes when the selection changes.
                MaterialTheme.colorScheme.primary
            } else {
                // Muted tint for an empty selection; the icon is drawn either way and only its
                // colour changes.
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
