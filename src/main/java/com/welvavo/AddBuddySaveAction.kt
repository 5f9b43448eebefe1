/*
 * Validates and saves the buddy form: the first failing check puts a message in validationError;
 * otherwise the trimmed field values become a Buddy passed to onSave.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddBuddySaveAction(
    private val emailInvalid: Boolean,
    private val phoneInvalid: Boolean,
    private val onSave: (Buddy) -> Unit,
    private val validationError: MutableState<String?>,
    private val name: MutableState<String>,
    private val address: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Both invalid flags are fixed when the action is built, and email is checked first, so
        // its message wins when both fail.
        if (emailInvalid) {
            validationError.value = "Please enter a valid email."
            return
        }
        if (phoneInvalid) {
            validationError.value = "Please enter a valid phone number."
            return
        }
        validationError.value = null
        // A blank name clears the error but saves nothing; optional fields that trim to blank
        // become null, so an address of "  " is saved as null.
        if (name.value.isNotBlank()) {
            onSave(Buddy(
                name = name.value.trim(),
                address = address.value.trim().takeIf { it.isNotBlank() },
                email = email.value.trim().takeIf { it.isNotBlank() },
                phone = phone.value.trim().takeIf { it.isNotBlank() }
            ))
        }
    }
}
