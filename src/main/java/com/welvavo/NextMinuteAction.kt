/*
 * Advances the shared minute state by one, wrapping 59 back to 0.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class NextMinuteAction(
    private val selectedMinuteState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedMinuteState.value = (selectedMinuteState.value + 1) % 60
    }
}
