/*
 * Acts as a String callback that assigns a copied draft with the new issueDate, so Compose readers
 * of the state see it; whitespace-only counts as cleared.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftIssueDateChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(date: String) {
        val current = draft.value
        // Null (not "") when cleared.
        draft.value = current.copy(issueDate = date.ifBlank { null })
    }
}
