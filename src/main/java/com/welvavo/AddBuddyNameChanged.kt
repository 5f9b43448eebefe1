/*
 * Change callback that writes each new name string into shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddyNameChanged(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        name.value = it
    }
}
