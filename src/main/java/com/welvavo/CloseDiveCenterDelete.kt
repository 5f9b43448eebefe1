/*
 * Callable that sets the shared delete visibility state to false when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CloseDiveCenterDelete(
    private val showDeleteState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDeleteState.value = false
    }
}
