/*
 * Composable that shows one location hint in the theme's small body style, cut to at most two
 * lines with an ellipsis when the text runs longer.
 */
package com.welvavo

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class LocationHintText(
    private val hint: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke(): Unit {
        Text(
            hint,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
