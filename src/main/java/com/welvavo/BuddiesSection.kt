/*
 * Reads the current buddy list from state and passes it, along with the view model, to
 * BuddiesContent. The add action sets the shared showAddBuddy flag to true.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// --- BuddiesSection ---

internal class BuddiesSection(
    private val viewModel: SettingsViewModel,
    private val buddies: State<List<Buddy>>,
    private val showAddBuddy: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        val buddiesList = buddies.value
        // Remembered with no key, so this lambda keeps writing to the showAddBuddy instance
        // captured on the first composition.
        val onLaunchAdd = remember { { showAddBuddy.value = true } }
        BuddiesContent(
            buddies = buddiesList,
            viewModel = viewModel,
            onLaunchAdd = onLaunchAdd,
        )
    }
}
