/*
 * Renders a status string as bold theme label-medium text in the given color, padded 8dp
 * horizontally and 4dp vertically.
 */
package com.welvavo

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SurfaceRiskStatusLabel(
  private val statusLabel: String,
  private val statusColor: Color
) : @Composable () -> Unit {
  /**
   * The override carries the annotation so that it matches the composable function type and runs
   * inside composition.
   */
  @Composable
  override fun invoke() {
    Text(
        text = statusLabel,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = statusColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium,
    )
  }
}
