/*
 * Fills the suit type menu with one item per entry of suitTypeOptions, in list order; clicking an
 * item stores it in suitType and closes the menu.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SuitTypeMenuItems(
    private val suitTypeOptions: List<String>,
    private val suitType: MutableState<String>,
    private val suitTypeExpanded: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
        for (st in suitTypeOptions) {
            // Keying remember on st reuses each option's click handler across recompositions.
            DropdownMenuItem(
                text = { SuitTypeItemText(st)() },
                onClick = remember(st) { SuitTypeItemClick(st, suitType, suitTypeExpanded) }
            )
        }
    }
}
