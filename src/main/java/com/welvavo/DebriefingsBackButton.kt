/*
 * Supplies the top bar's navigation icon as a composable object: one icon button with a text
 * arrow, whose click calls the supplied onBack callback.
 */
package com.welvavo

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Named composable class for the back navigation-icon button.
internal class DebriefingsBackButton(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Text("←", style = MaterialTheme.typography.titleLarge)
        }
    }
}
