/*
 * Tap handler that maps a tap's x position to a time on the zoomed, panned chart and writes the
 * chosen sample index to shared state. Event markers within 60 time units of the tap win if their
 * nearest sample lies within 20dp horizontally. Otherwise the first sample at or after the tapped
 * time is chosen. It reads the scale and pan that ZoomPanGesture writes.
 */
package com.welvavo

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.math.abs

internal class SelectNearestSample(
    private val pointerInputScope: PointerInputScope,
    private val maxTime: Int,
    private val events: List<DiveEvent>,
    private val samples: List<DiveSample>,
    private val maxDepth: Double,
    private val panFraction: MutableFloatState,
    private val scale: MutableFloatState,
    private val selectedIdx: MutableIntState,
) : (Offset) -> Unit {
    override fun invoke(tapOffset: Offset) {
        val padPx = pointerInputScope.run { 8.dp.toPx() }
        val canvasW = pointerInputScope.size.width
        val canvasH = pointerInputScope.size.height
        val chartW = (canvasW - padPx * 2f).coerceAtLeast(1f)
        val plotH = canvasH
        val sc = scale.floatValue
        // Pan start in time units; for example maxTime 600 and panFraction 0.25 give 150.
        val ps = (panFraction.floatValue * maxTime).toInt()
        // Visible time span; scale 2 with maxTime 600 gives 300, and the floor of 1 keeps the
        // later division nonzero.
        val vt = (maxTime.toFloat() / sc).toInt().coerceAtLeast(1)
        val tapFrac = ((tapOffset.x - padPx) / chartW).coerceIn(0f, 1f)
        // With the values above, a tap at the chart's horizontal middle gives 0.5 * 300 + 150 =
        // 300.
        val tapTs = (tapFrac * vt.toFloat()).toInt() + ps
        val hitRadiusPx = pointerInputScope.run { 20.dp.toPx() }
        // Prefer an event marker near the tap, otherwise the first sample at or after the tapped time
        val closest = events.firstNotNullOfOrNull { ev ->
            if (abs(ev.time - tapTs) > 60) {
                null
            } else {
                samples.minByOrNull { abs(it.time - ev.time) }?.let { pt ->
                    val vx = padPx + (pt.time - ps).toFloat() / vt.toFloat() * chartW
                    pt.depth
                    val vy = plotH
                    if (abs(tapOffset.x - vx) < hitRadiusPx) {
                        samples.indexOf(pt)
                    } else {
                        null
                    }
                }
            }
        } ?: samples.indexOfFirst { it.time >= tapTs }.takeIf { it >= 0 } ?: (samples.size - 1)
        // Tapping the already selected sample clears the selection
        selectedIdx.intValue = closest.takeIf { it != selectedIdx.intValue } ?: -1
    }
}
