/*
 * Click handler that flips whether the center's id is in the selected workplaces: {a} becomes {a,
 * b} for center b, and a second click returns it to {a}.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalToggleWorkplace(
private val center: DiveCenter,
private val selectedWorkplaces: MutableState<Set<String>>
) : () -> Unit {
override fun invoke() {
    // A new set is assigned instead of changing the old one, so the state holder receives a new
    // value.
    selectedWorkplaces.value = if (center.id in selectedWorkplaces.value) {
        selectedWorkplaces.value - center.id
    } else {
        selectedWorkplaces.value + center.id
    }
}
}
