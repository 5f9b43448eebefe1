/*
 * Validates the dive center form when invoked and, if every check passes, hands onSave a copy of
 * the given center with the form values applied. Checks run in order: name, email flag, phone
 * flag, then coordinates. The first failure writes its message to the error state and stops the
 * save. Success clears that error before onSave runs.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DiveCenterSaveAction(
    private val nameState: MutableState<String>,
    private val validationErrorState: MutableState<String?>,
    private val emailInvalid: Boolean,
    private val phoneInvalid: Boolean,
    private val latitudeState: MutableState<Double?>,
    private val longitudeState: MutableState<Double?>,
    private val storeIdState: MutableState<String>,
    private val locationTextState: MutableState<String>,
    private val contactEmailState: MutableState<String>,
    private val contactPhoneState: MutableState<String>,
    private val stampImageState: MutableState<String?>,
    private val center: DiveCenter,
    private val onSave: (DiveCenter) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val trimmedName = nameState.value.trim()
        // The name is trimmed before the blank check, so "  " fails and " Reef " is saved as
        // "Reef".
        if (trimmedName.isBlank()) { validationErrorState.value = "Center name is required"; return }
        if (emailInvalid) { validationErrorState.value = "Invalid email address"; return }
        if (phoneInvalid) { validationErrorState.value = "Invalid phone number"; return }
        val lat = latitudeState.value
        val lng = longitudeState.value
        // Coordinates are only checked when both are set
        if (lat != null && lng != null) {
            // Any non-null message blocks the save.
            val coordinateError = CoordinateValidation.error(lat, lng)
            if (coordinateError != null) {
                validationErrorState.value = coordinateError
                return
            }
        }
        validationErrorState.value = null
        onSave(
            center.copy(
                name = trimmedName,
                storeId = storeIdState.value.trim().ifBlank { null },
                locationText = locationTextState.value.trim().ifBlank { null },
                latitude = lat,
                longitude = lng,
                contactEmail = contactEmailState.value.trim().ifBlank { null },
                contactPhone = contactPhoneState.value.trim().ifBlank { null },
                stampImage = stampImageState.value,
            )
        )
    }
}
