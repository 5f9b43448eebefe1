/*
 * Callable object that hides the discard confirmation by setting showDiscardConfirm to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalHideDiscardConfirm(
private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
override fun invoke() {
    showDiscardConfirm.value = false
}
}
