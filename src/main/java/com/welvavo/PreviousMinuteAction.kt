/*
 * Steps the minute back by one; adding 59 modulo 60 turns 0 into 59 without going negative.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class PreviousMinuteAction(
    private val selectedMinuteState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedMinuteState.value = (selectedMinuteState.value + 59) % 60
    }
}
