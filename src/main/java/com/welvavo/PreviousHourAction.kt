/*
 * Steps the hour back by one; adding 23 modulo 24 turns 0 into 23.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class PreviousHourAction(
    private val selectedHourState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        selectedHourState.value = (selectedHourState.value + 23) % 24
    }
}
