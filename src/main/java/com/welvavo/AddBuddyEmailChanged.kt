/*
 * Change callback that writes each new email string into shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddyEmailChanged(
    private val email: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        email.value = it
    }
}
