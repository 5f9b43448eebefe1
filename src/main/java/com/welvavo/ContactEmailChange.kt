/*
 * Callback that stores each new contact email text, as typed, into the shared state holder.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ContactEmailChange(
    private val contactEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String): Unit {
        contactEmail.value = it
    }
}
