/*
 * Composable close button whose click leaves select mode; each recomposition creates a new
 * ExitSelectModeAction that wraps the same view model and calls exitSelectMode.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SelectModeIconButton(
    private val viewModel: MyDivesViewModel,
) {
    @Composable
    operator fun invoke() {
        // Leaves select mode.
        IconButton(onClick = ExitSelectModeAction(viewModel)) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    }
}
