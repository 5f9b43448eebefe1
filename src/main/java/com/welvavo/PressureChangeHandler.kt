/*
 * Callable that writes each new pressure text straight into the passed-in state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class PressureChangeHandler(
    private val pressureState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        pressureState.value = value
    }
}
