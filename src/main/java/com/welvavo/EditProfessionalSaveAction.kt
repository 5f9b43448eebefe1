/*
 * Save handler that validates the edited fields and, if they are valid, passes an updated copy of
 * the original DiveProfessional to onSave. Only the name can block a save; the other fields are
 * normalized rather than rejected.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalSaveAction(
private val onSave: (DiveProfessional) -> Unit,
private val pro: DiveProfessional,
private val nameState: MutableState<String>,
private val validationErrorState: MutableState<String?>,
private val memberIdState: MutableState<String>,
private val proLevelState: MutableState<String>,
private val contactEmailState: MutableState<String>,
private val contactPhoneState: MutableState<String>,
private val signatureImageState: MutableState<String?>,
private val selectedWorkplacesState: MutableState<Set<String>>
) : () -> Unit {
override fun invoke() {
    val trimmedName = nameState.value.trim()
    // A name of only spaces, such as "  ", trims to empty and stops the save with an error, so
    // onSave is not called.
    if (trimmedName.isBlank()) {
        validationErrorState.value = "Name is required"
        return
    } else {
        // Clears any earlier error so a successful save leaves no stale message.
        validationErrorState.value = null
    }
    onSave(
        pro.copy(
            name = trimmedName,
            memberId = memberIdState.value.trim().ifBlank { null },
            proLevel = proLevelState.value.trim().ifBlank { null },
            contactEmail = contactEmailState.value.trim().ifBlank { null },
            contactPhone = contactPhoneState.value.trim().ifBlank { null },
            signatureImage = signatureImageState.value,
            workplaceDiveCenterIds = selectedWorkplacesState.value.toList().sorted()
        )
    )
}
}
