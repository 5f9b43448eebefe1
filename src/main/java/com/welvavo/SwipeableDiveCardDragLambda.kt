/*
 * Handles each horizontal drag step on a dive card. It consumes the pointer change and, when
 * dragging left, marks this card as the open one. It then snaps the offset by the drag amount,
 * kept within the action width.
 */
package com.welvavo

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SwipeableDiveCardDragLambda(private val openSwipeId: String?, private val dive: DiveLog, private val onOpenSwipeChange: (String?) -> Unit, private val offsetX: Animatable<Float, AnimationVector1D>, private val actionWidthPx: Float, private val scope: CoroutineScope) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Marks the change as consumed so later handlers in the pointer pipeline can see it was
        // already used.
        change.consume()
        // Only a leftward drag on a card that is not already open claims the open id.
        if (openSwipeId != dive.id && dragAmount < 0) {
            onOpenSwipeChange(dive.id)
        }
        // Offset stays between -actionWidthPx and 0; e.g. width 200, offset -150, drag -80 gives
        // -200.
        val newOffset = (offsetX.value + dragAmount).coerceIn(-actionWidthPx, 0f)
        // snapTo jumps to the value without animating.
        scope.launch { offsetX.snapTo(newOffset) }
    }
}
