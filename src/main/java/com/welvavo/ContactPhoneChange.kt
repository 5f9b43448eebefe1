/*
 * Callback that stores each new contact phone text, as typed, into the shared state holder.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ContactPhoneChange(
    private val contactPhone: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        contactPhone.value = it
    }
}
