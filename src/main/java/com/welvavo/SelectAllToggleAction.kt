/*
 * Sets the selection to every dive id, or clears it when isAllSelected was true at the moment this
 * instance was built.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for select-all / deselect-all click action
internal class SelectAllToggleAction(
    private val isAllSelected: Boolean,
    private val allDiveIds: Set<String>,
    private val selectedDiveIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedDiveIds.value =
            if (isAllSelected) emptySet() else allDiveIds
    }
}
