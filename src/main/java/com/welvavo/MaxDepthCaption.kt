/*
 * Shows a caption under the max depth field: an error below 0.1 and a warning above 200.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

internal class MaxDepthCaption(
    private val maxDepthValue: Double?,
    private val fieldCaptionStyle: TextStyle,
) {
    @Composable
    fun Content() {
        // Null, and any value from 0.1 to 200 inclusive, matches neither branch and renders
        // nothing; for example, 0.05 shows the error and 250 the warning.
        when {
            maxDepthValue != null && maxDepthValue < 0.1 -> {
                Text(
                    "Max depth must be at least 0.1 m",
                    style = fieldCaptionStyle,
                )
            }

            maxDepthValue != null && maxDepthValue > 200.0 -> {
                Text(
                    "Warning: depth above 200 m",
                    style = fieldCaptionStyle,
                )
            }
        }
    }
}
