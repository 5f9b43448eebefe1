/*
 * Change callback that writes each new phone string into shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddyPhoneChanged(
    private val phone: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        phone.value = it
    }
}
