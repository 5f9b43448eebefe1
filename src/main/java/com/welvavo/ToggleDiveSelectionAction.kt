/*
 * Adds one interview's dive id to selectedDiveIds or removes it. The set is replaced rather than
 * mutated, so the state change triggers recomposition.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

// Named lambda class for toggling a debriefing's selection
internal class ToggleDiveSelectionAction(
    private val iv: PostDiveInterview,
    private val selectedDiveIds: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedDiveIds.value =
            if (iv.diveId in selectedDiveIds.value) selectedDiveIds.value - iv.diveId
            else selectedDiveIds.value + iv.diveId
    }
}
