/*
 * Passes the held selection and the trimmed suit text to the selection callback whenever invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ConfirmSelectionAction(
    private val onSelectionChanged: (List<String>, String?) -> Unit,
    private val selectedIds: List<String>,
    private val currentSuitState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The suit argument is never null here; blank text arrives as an empty string.
        onSelectionChanged(
            selectedIds,
            currentSuitState.value.trim()
        )
    }
}
