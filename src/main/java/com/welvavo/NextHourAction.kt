/*
 * Advances the shared hour state by one, wrapping 23 to 0.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class NextHourAction(
    private val selectedHourState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedHourState.value = (selectedHourState.value + 1) % 24
    }
}
