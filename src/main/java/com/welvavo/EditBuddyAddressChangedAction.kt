/*
 * Callback that writes each new address text into the shared address state, so the field shows it.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddyAddressChangedAction(
    private val address: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        address.value = it
    }
}
