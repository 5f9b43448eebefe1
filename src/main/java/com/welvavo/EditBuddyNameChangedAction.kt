/*
 * Callback that stores each edited name text in the shared name state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyNameChangedAction(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
