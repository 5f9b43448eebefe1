/*
 * Composable text that shows the size of the selected id set; for example, a set of three ids
 * renders "3 selected".
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SelectedCountLabel(
    private val selectedIds: State<Set<String>>,
) {
    @Composable
    operator fun invoke() {
        Text("${getSelectedIds(selectedIds).size} selected")
    }
}
