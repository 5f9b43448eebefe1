/*
 * Composable icon for the mark-invalid action, tinted by whether any dive ids are selected.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReportProblem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MarkInvalidIcon(
    private val selectedIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Outlined.ReportProblem,
            contentDescription = "Mark invalid",
            tint = if (getSelectedIds(selectedIds).isNotEmpty()) {
                // Error tint when at least one id is selected; the state is read here, so the icon
                // recomposes when the selection changes.
                MaterialTheme.colorScheme.error
            } else {
                // Muted tint when the selection is empty.
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
