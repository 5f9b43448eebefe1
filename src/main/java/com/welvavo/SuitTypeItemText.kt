/*
 * Draws one suit type option's label as text in the theme's bodySmall typography style.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SuitTypeItemText(
    private val st: String
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(st, style = MaterialTheme.typography.bodySmall)
    }
}
