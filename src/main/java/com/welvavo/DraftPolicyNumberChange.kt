/*
 * Stores policy-number edits in the draft's documentNumber, the same field
 * DraftDocumentNumberChange writes, via a copied record; blank input becomes null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftPolicyNumberChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(number: String) {
        val current = draft.value
        draft.value = current.copy(documentNumber = number.ifBlank { null })
    }
}
