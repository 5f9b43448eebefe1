/*
 * Adds or removes one dive center's id in a shared id set. The choice follows the isSelected flag
 * given at construction, not the set's current contents.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class ToggleDiveCenterAction(
    private val isSelected: Boolean,
    private val center: DiveCenter,
    private val selectedIdsState: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        val current = selectedIdsState.value
        // Minus and plus build a new set and store it back into the state.
        val next = if (isSelected) current - center.id else current + center.id
        selectedIdsState.value = next
    }
}
