/*
 * Transform-gesture handler that turns pinch and drag input into a new zoom scale and a pan
 * fraction of maxTime. Both are written to the shared states that SelectNearestSample reads.
 */
package com.welvavo

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

internal class ZoomPanGesture(
    private val pointerInputScope: PointerInputScope,
    private val maxTime: Int,
    private val scale: MutableFloatState,
    private val panFraction: MutableFloatState,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        val padPx = pointerInputScope.run { 8.dp.toPx() }
        val chartW = (pointerInputScope.size.width - padPx * 2f).coerceAtLeast(1f)
        val sc = scale.floatValue
        val vt = maxTime.toFloat() / sc
        val ps = panFraction.floatValue * maxTime.toFloat()
        val frac = ((centroid.x - padPx) / chartW).coerceIn(0f, 1f)
        // Zoom is limited to between 1x and 8x.
        val newSc = (sc * zoom).coerceIn(1f, 8f)
        val newVt = maxTime.toFloat() / newSc
        val dragFrac = -pan.x / chartW
        val dragTs = dragFrac * vt
        // Keep the time under the gesture centroid in place while zooming
        val newPs = ps + frac * vt - frac * newVt + dragTs
        // Largest pan that keeps the window inside maxTime; at scale 2 this is 0.5.
        val maxPs = (1f - 1f / newSc).coerceAtLeast(0f)
        scale.floatValue = newSc
        panFraction.floatValue = (newPs / maxTime.toFloat()).coerceIn(0f, maxPs)
    }
}
