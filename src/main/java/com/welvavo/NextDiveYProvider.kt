/*
 * Reads the next-dive Y state at call time, so each call returns its current value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class NextDiveYProvider(
    private val nextDiveYState: MutableState<Float>
) : () -> Float {
    override fun invoke(): Float = nextDiveYState.value
}
