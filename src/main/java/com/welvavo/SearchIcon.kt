/*
 * Draws the plain search icon, tinted primary only while the search bar is open in non-AI mode.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class SearchIcon(
    private val searchVisible: MutableState<Boolean>,
    private val isAiSearchMode: State<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val imageVector = Icons.Filled.Search
        val description = "Search"
        // Both conditions must hold. With searchVisible true and AI mode on, AiSearchIcon is
        // tinted primary and this icon stays onSurfaceVariant, so at most one of the two icons is
        // ever highlighted.
        val tint = if (searchVisible.value && !isAiSearchMode.value) {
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
