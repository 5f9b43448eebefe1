/*
 * Renders a back-arrow icon button that runs the onBack callback given at construction when
 * clicked. The arrow mirrors itself in right-to-left layouts.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackIconButton(
    private val onBack: () -> Unit,
) {
    @Composable
    fun invoke() {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back")
        }
    }
}
