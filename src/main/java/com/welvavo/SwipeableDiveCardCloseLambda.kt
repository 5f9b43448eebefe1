/*
 * Closes a swiped dive card by animating its horizontal offset back to zero over 200 ms and
 * clearing the shared open-card id.
 */
package com.welvavo

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SwipeableDiveCardCloseLambda(
    private val scope: CoroutineScope,
    private val onOpenSwipeChange: (String?) -> Unit,
    private val offsetX: Animatable<Float, AnimationVector1D>
) : () -> Unit {
    override fun invoke() {
        // The animation runs in a launched coroutine, so the id is cleared at once rather than
        // after the slide finishes.
        scope.launch { offsetX.animateTo(0f, tween(200)) }
        onOpenSwipeChange(null)
    }
}
