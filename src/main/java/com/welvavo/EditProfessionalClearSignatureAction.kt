/*
 * Sets the signature image state to null, removing any chosen signature.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalClearSignatureAction(
    private val signatureImage: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        signatureImage.value = null
    }
}
