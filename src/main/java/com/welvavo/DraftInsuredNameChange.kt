/*
 * Handles insured-name edits by copying the draft with a new holderName, the same field
 * DraftHolderNameChange writes; blank input becomes null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftInsuredNameChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        // The insured name is stored on holderName.
        val current = draft.value
        draft.value = current.copy(holderName = name.ifBlank { null })
    }
}
