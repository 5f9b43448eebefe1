/*
 * Callable that sets the shared date picker visibility state to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CloseDatePicker(
    private val showDatePickState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDatePickState.value = false
    }
}
