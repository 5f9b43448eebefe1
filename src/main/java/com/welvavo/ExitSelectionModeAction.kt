package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for close (exit selection mode) button click
internal class ExitSelectionModeAction(
    private val selectionMode: MutableState<Boolean>,
    private val selectedDiveIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // Clearing ids too means selection mode always restarts with nothing selected.
        selectionMode.value = false
        selectedDiveIds.value = emptySet()
    }
}
