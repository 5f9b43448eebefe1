/*
 * Draws one size option's label as text in the theme's bodySmall style, matching the field's text
 * style.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SizeMenuItemText(
    private val s: String
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(s, style = MaterialTheme.typography.bodySmall)
    }
}
