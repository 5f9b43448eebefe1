/*
 * Callable that sets the shared edit visibility state to true when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class OpenBuddyEdit(
    private val showEditState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showEditState.value = true
    }
}
