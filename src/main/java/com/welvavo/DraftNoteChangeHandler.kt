/*
 * Writes edited note text into the draft record, storing blank or whitespace-only text as null
 * notes.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftNoteChangeHandler(
    private val draftDelegate: MutableState<CertificationRecord>
) : (String) -> Unit {
    override fun invoke(text: String) {
        draftDelegate.value = draftDelegate.value.copy(notes = text.ifBlank { null })
    }
}
