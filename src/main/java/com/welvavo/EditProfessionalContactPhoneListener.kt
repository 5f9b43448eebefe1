/*
 * Copies each new text value into the contact phone state, replacing the previous one.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalContactPhoneListener(
    private val contactPhone: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        contactPhone.value = it
    }
}
