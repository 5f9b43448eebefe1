/*
 * File-private callback that shows the professional picker by setting its flag to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class OpenProfessionalPicker(
    private val showProfessionalPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showProfessionalPicker.value = true
    }
}
