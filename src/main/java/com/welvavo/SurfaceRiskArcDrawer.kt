/*
 * Draws a round-capped gauge inside the draw area inset by 8dp: a faint gray full track, then a
 * status-colored arc over the same path, scaled by the fraction state.
 */
package com.welvavo

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class SurfaceRiskArcDrawer(
  private val statusColor: Color,
  private val arcFraction: State<Float>
) : (DrawScope) -> Unit {
  override fun invoke(drawScope: DrawScope) {
    val strokeWidth: Float = with(drawScope) { 14.dp.toPx() }
    val strokeStyle: Stroke = Stroke(strokeWidth, cap = StrokeCap.Round)
    val inset: Float = with(drawScope) { 8.dp.toPx() }
    // Angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 leaves a 90-degree
    // gap centred at the bottom.
    val sweepAngle: Float = 270.0F
    val startAngle: Float = 135.0F
    val arcSize: Size = Size(drawScope.size.width - 2 * inset, drawScope.size.height - 2 * inset)
    val arcOffset: Offset = Offset(inset, inset)
    drawScope.drawArc(Color.Gray.copy(alpha = 0.15F), startAngle, sweepAngle, false, arcOffset, arcSize, style = strokeStyle)
    // Example: a fraction of 0.5 sweeps 135 degrees and ends at the top of the gauge.
    drawScope.drawArc(statusColor, startAngle, arcFraction.value * sweepAngle, false, arcOffset, arcSize, style = strokeStyle)
  }
}
