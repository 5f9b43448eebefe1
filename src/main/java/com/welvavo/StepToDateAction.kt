/*
 * Sets the shared step state to 0, the counterpart of StepToTimeAction's 1.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class StepToDateAction(
    private val stepState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        stepState.value = 0
    }
}
