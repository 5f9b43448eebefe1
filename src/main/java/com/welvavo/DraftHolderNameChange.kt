/*
 * Acts as a String callback that stores the text as the draft's holderName through a copied
 * record; blank or whitespace-only input becomes null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftHolderNameChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(holderName: String) {
        val current = draft.value
        draft.value = current.copy(holderName = holderName.ifBlank { null })
    }
}
