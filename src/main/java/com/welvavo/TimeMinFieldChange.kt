/*
 * Handles edits to the time field by sanitizing to integer input, syncing the field state and
 * storing the result on the dive through TimeMinUpdate.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal class TimeMinFieldChange(
    private val viewModel: PreDiveViewModel,
    private val dive: BriefingDive,
    private val timeMinFieldValue: MutableState<TextFieldValue?>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newVal: TextFieldValue) {
        val sanitized = newVal.text.sanitizeIntegerInput(4)
        // A changed string gets a fresh value with the cursor at its end; an unchanged one keeps
        // the user's selection.
        timeMinFieldValue.value = if (sanitized != newVal.text) {
            TextFieldValue(sanitized, TextRange(sanitized.length))
        } else {
            newVal
        }
        viewModel.updateBriefingDive(dive.id, TimeMinUpdate(sanitized))
    }
}
