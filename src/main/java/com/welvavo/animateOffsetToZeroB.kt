package com.welvavo

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Suspends the caller until the offset finishes a 200 ms tween to zero, starting immediately.
 */
private suspend fun animateOffsetToZeroB(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, tween(200, 0))
}
