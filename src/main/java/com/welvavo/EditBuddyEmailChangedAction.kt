/*
 * Callback that stores each edited email text in the shared email state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyEmailChangedAction(
    private val email: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        email.value = it
    }
}
