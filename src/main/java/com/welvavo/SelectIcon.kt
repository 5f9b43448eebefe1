/*
 * Draws a filled checkbox icon, labelled "Select" for accessibility and tinted with the colour
 * given at construction.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SelectIcon(
    private val selectIconTint: Color,
) {
    @Composable
    fun invoke() {
        Icon(Icons.Filled.CheckBox, contentDescription = "Select", tint = selectIconTint)
    }
}
