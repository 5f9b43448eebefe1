/*
 * Handles edits to the max depth field by sanitizing the text, syncing the field state and pushing
 * the cleaned value into the dive.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal class MaxDepthFieldChange(
    private val viewModel: PreDiveViewModel,
    private val dive: BriefingDive,
    private val maxDepthFieldValue: MutableState<TextFieldValue?>,
) : (TextFieldValue) -> Unit {
    override fun invoke(newVal: TextFieldValue) {
        val clean = newVal.text.sanitizeDecimalInput(5)
        // If sanitizing changed the text, the cursor moves to the end, because the old selection
        // may point past the new string; unchanged input keeps the user's selection.
        maxDepthFieldValue.value = if (clean != newVal.text) {
            TextFieldValue(clean, TextRange(clean.length))
        } else {
            newVal
        }
        viewModel.updateBriefingDive(dive.id, MaxDepthUpdate(clean))
    }
}
