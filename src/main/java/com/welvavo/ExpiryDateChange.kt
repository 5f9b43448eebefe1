/*
 * Callback that writes input text into the draft's expiry date, storing null when the text is
 * blank.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ExpiryDateChange(
    private val draftState: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        val current = draftState.value
        draftState.value = current.copy(
            expiryDate = it.ifBlank { null },
        )
    }
}
