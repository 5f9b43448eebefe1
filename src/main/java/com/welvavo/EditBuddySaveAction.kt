/*
 * Save handler for the buddy form: it reads two invalid flags, sets or clears a shared error
 * message, and on success passes a trimmed copy of buddy to onSave. The flags are plain Booleans
 * copied at construction, so they reflect the form only as it was when this action was built.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditBuddySaveAction(
    private val emailInvalid: Boolean,
    private val phoneInvalid: Boolean,
    private val onSave: (Buddy) -> Unit,
    private val buddy: Buddy,
    private val validationError: MutableState<String?>,
    private val name: MutableState<String>,
    private val address: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Email is checked before phone, so when both are invalid only the email message is shown.
        when {
            emailInvalid -> validationError.value = "Please enter a valid email."
            phoneInvalid -> validationError.value = "Please enter a valid phone number."
            else -> {
                validationError.value = null
                // A blank name leaves the error null and skips onSave with no message.
                if (name.value.isNotBlank()) {
                    onSave(
                        buddy.copy(
                            name = name.value.trim(),
                            address = address.value.trim().takeIf { it.isNotBlank() },
                            email = email.value.trim().takeIf { it.isNotBlank() },
                            phone = phone.value.trim().takeIf { it.isNotBlank() }
                        )
                    )
                }
            }
        }
    }
}
