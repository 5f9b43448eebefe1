/*
 * Runs when a dive card's drag ends. It animates the offset to fully open or fully closed and
 * reports the result as the open-card id.
 */
package com.welvavo

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SwipeableDiveCardOpenLambda(private val offsetX: Animatable<Float, AnimationVector1D>, private val actionWidthPx: Float, private val scope: CoroutineScope, private val onOpenSwipeChange: (String?) -> Unit, private val dive: DiveLog) : () -> Unit {
    /**
     * E.g. width 200: offset -120 is past -100, so the target is -200; offset -80 settles back to
     * 0.
     */
    override fun invoke() {
        // Settle fully open once dragged past half the action width, otherwise close.
        val target = if (offsetX.value < -actionWidthPx / 2) -actionWidthPx else 0f
        scope.launch { offsetX.animateTo(target, tween(200)) }
        // Reports this card's id only when it is left open, otherwise null.
        onOpenSwipeChange(if (target != 0f) dive.id else null)
    }
}
