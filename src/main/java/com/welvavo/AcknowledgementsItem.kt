/*
 * Shows a clickable "Open Source Acknowledgements" row in a lazy list, followed by a divider. Each
 * click calls the navigation callback given to the constructor.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// --- AcknowledgementsItem ---

internal class AcknowledgementsItem(
    private val onNavigateToAcknowledgements: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Keyed on the callback, so recompositions reuse one click lambda until a different
        // callback is supplied.
        val onClick = remember(onNavigateToAcknowledgements) { { onNavigateToAcknowledgements() } }
        ListItem(
            headlineContent = { Text("Open Source Acknowledgements") },
            modifier = Modifier.clickable(onClick = onClick),
            supportingContent = { Text("Libraries that make this app possible") },
        )
        HorizontalDivider()
    }
}
