/*
 * Composable callback that renders the stored label string as small semibold text tinted with the
 * theme's primary color.
 */
package com.welvavo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class O2Label(
    private val o2Label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                    // The text has 8dp horizontal and 6dp vertical padding. Color and typography
                    // are read from MaterialTheme during composition, so they follow whichever
                    // theme encloses the call.
                    Text(
                        o2Label,
                        modifier =
                            Modifier.padding(
                                horizontal = 8.dp,
                                vertical = 6.dp,
                            ),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
    }
}
