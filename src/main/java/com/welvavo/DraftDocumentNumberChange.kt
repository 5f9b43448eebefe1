/*
 * Stores edited certification-number text in the draft's documentNumber by assigning a copied
 * record; blank or whitespace-only input becomes null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftDocumentNumberChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(number: String) {
        val current = draft.value
        draft.value = current.copy(documentNumber = number.ifBlank { null })
    }
}
