/*
 * Fills the size menu with one item per entry of sizeOptions, in list order; clicking an item sets
 * size to it and closes the menu.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SizeMenuItems(
    private val sizeOptions: List<String>,
    private val size: MutableState<String>,
    private val sizeExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        for (s in sizeOptions) {
            // Keying remember on s reuses each option's click handler across recompositions.
            DropdownMenuItem(
                text = { SizeMenuItemText(s)() },
                onClick = remember(s) { SizeMenuItemClick(s, size, sizeExpanded) }
            )
        }
    }
}
