/*
 * Saves the cylinder form by parsing the volume text and passing a new non-default Cylinder to
 * onSave only when the name is non-blank and the volume is positive.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AddCylinderSaveAction(
    private val onSave: (Cylinder) -> Unit,
    private val volumeL: MutableState<String>,
    private val name: MutableState<String>,
    private val cylinderType: MutableState<String>,
    private val pressure: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val volume = volumeL.value.toDoubleOrNull()
        // A volume text of "0", "-2" or "abc" fails this check, so nothing is saved and no error
        // is shown.
        if (name.value.isNotBlank() && volume != null && volume > 0) {
            onSave(Cylinder(
                name = name.value,
                volumeL = volume,
                cylinderType = cylinderType.value,
                workingPressure = pressure.value.toDoubleOrNull(),
                isDefault = false
            ))
        }
    }
}
