/*
 * Click handler that hides the discard confirmation and then calls onDismiss.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalDismissDiscard(
private val onDismiss: () -> Unit,
private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
override fun invoke() {
    // The flag is cleared before onDismiss runs, so the confirmation is already hidden when the
    // caller reacts.
    showDiscardConfirm.value = false
    onDismiss()
}
}
