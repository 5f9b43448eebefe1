/*
 * Draws the AI search icon for the toolbar. It reads the shared AI-search flag inside invoke, so
 * Compose redraws the icon whenever that flag changes.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class AiSearchIcon(
    private val isAiSearchMode: State<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val imageVector = Icons.Filled.AutoAwesome
        val description = "AI Search"
        // The icon is tinted primary while AI mode is on and onSurfaceVariant otherwise; it never
        // checks whether the search bar is open.
        val tint = if (isAiSearchMode.value) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        Icon(
            imageVector = imageVector,
            contentDescription = description,
            tint = tint
        )
    }
}
