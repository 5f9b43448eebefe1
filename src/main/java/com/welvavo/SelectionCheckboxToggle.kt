/*
 * Sets selection mode from the checkbox value. Turning it off also empties selectedDiveIds, so no
 * stale selection remains when the mode is entered again.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for checkbox toggle
internal class SelectionCheckboxToggle(
    private val selectionMode: MutableState<Boolean>,
    private val selectedDiveIds: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectionMode.value = checked
        if (!checked) selectedDiveIds.value = emptySet()
    }
}
