package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Save handler for the cylinder form that parses the text fields and hands an updated copy of
 * cylinder to onSave when the name and volume checks pass.
 */
internal class EditCylinderSaveAction(
    private val cylinder: Cylinder,
    private val onSave: (Cylinder) -> Unit,
    private val volumeL: MutableState<String>,
    private val name: MutableState<String>,
    private val cylinderType: MutableState<String>,
    private val pressure: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Volume text that does not parse falls back to the stored volume. For example, "abc"
        // keeps cylinder.volumeL, while "12" becomes 12.0.
        val volume = volumeL.value.toDoubleOrNull() ?: cylinder.volumeL
        // The name is saved untrimmed. A volume of zero or less, such as "0" or "-3", means
        // nothing is saved and no message is set.
        if (name.value.isNotBlank() && volume > 0) {
            // Working pressure becomes null when its text is empty or not a number, even if the
            // cylinder had a value before.
            onSave(cylinder.copy(
                name = name.value,
                volumeL = volume,
                cylinderType = cylinderType.value,
                workingPressure = pressure.value.toDoubleOrNull()))
        }
    }
}
