/*
 * Accepts text of up to three characters and reports it as a fraction, for example "25" becomes
 * 0.25.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class PenaltyModifierValueListener(
    private val textValue: MutableState<String>,
    private val onValueChange: Function1<Double, Unit>,
) : Function1<String, Unit> {
    override fun invoke(newValue: String) {
        if (newValue.length > 3) return
        textValue.value = newValue
        // Text that does not parse, such as an empty field, is still shown but is not reported.
        newValue.toDoubleOrNull()?.let { onValueChange(it / 100.0) }
    }
}
