/*
 * Callable that writes each new volume text straight into the passed-in state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class VolumeLChangeHandler(
    private val volumeLState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        volumeLState.value = value
    }
}
