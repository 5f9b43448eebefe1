/*
 * Change callback that writes each new address string into shared state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddyAddressChanged(
    private val address: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        address.value = it
    }
}
