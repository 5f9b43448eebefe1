/*
 * Turns alcohol-field edits into the field text and the view model's alcohol units for the last 12
 * hours. Each edit is sanitized first, and the result is stored as the field text.
 */
package com.welvavo

import androidx.compose.runtime.MutableState
import kotlin.text.isBlank
import kotlin.text.toDoubleOrNull

internal class AlcoholTextChange(
    private val viewModel: PreDiveViewModel,
    private val alcoholText: MutableState<String>,
) : (String) -> Unit {
    override operator fun invoke(value: String) {
        val sanitized = sanitizeDecimalInput(value, 4)
        alcoholText.value = sanitized
        // A cleared field counts as zero units. Text that does not parse leaves the last valid
        // value in the view model while the field still shows it.
        if (sanitized.isBlank()) {
            viewModel.setAlcoholUnitsLast12h(0.0)
        } else {
            val parsed = sanitized.toDoubleOrNull()
            if (parsed != null) {
                viewModel.setAlcoholUnitsLast12h(parsed)
            }
        }
    }
}
