/*
 * Composable label text whose colour depends on a selection flag fixed at construction, drawn
 * small in a medium-weight monospace font.
 */
package com.welvavo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class DcLogLabel(
    private val isSelected: Boolean,
    private val label: String
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Selected labels take the theme's onPrimary colour and unselected ones onSurfaceVariant,
        // both read from MaterialTheme during composition, so theme changes apply.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = FontFamily.Monospace
        )
    }
}
