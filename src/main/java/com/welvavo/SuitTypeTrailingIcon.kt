/*
 * Draws the standard dropdown arrow icon, reading expanded on each composition so the arrow tracks
 * whether the menu is open.
 */
package com.welvavo

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SuitTypeTrailingIcon(
    private val expanded: MutableState<Boolean>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}
