/*
 * Callable that sets the shared delete visibility state to true when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenBuddyDelete(
    private val showDeleteState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDeleteState.value = true
    }
}
