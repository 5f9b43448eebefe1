/*
 * Sets the shared step state to 1, the counterpart of StepToDateAction's 0.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class StepToTimeAction(
    private val stepState: MutableState<Int>
) : Function0<Unit> {
    override fun invoke() {
        stepState.value = 1
    }
}
