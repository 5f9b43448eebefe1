/*
 * Stores the typed provider as the draft's insuranceProvider by assigning a copied record; blank
 * or whitespace-only input is stored as null.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DraftInsuranceProviderChange(
    private val draft: MutableState<CertificationRecord>,
) : (String) -> Unit {
    override fun invoke(provider: String) {
        val current = draft.value
        draft.value = current.copy(insuranceProvider = provider.ifBlank { null })
    }
}
