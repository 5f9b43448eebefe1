/*
 * Checkbox handler that adds the center's id to the selected workplaces when checked and removes
 * it when unchecked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EditProfessionalSetWorkplace(
private val center: DiveCenter,
private val selectedWorkplaces: MutableState<Set<String>>
) : (Boolean) -> Unit {
override fun invoke(checked: Boolean) {
    // Adding an id already present or removing an absent one leaves the set equal, so repeated
    // calls do no harm.
    selectedWorkplaces.value = if (checked) selectedWorkplaces.value + center.id else selectedWorkplaces.value - center.id
}
}
