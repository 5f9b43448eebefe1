/*
 * Toggles one buddy id in the selection, based on the captured isSelected flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class BuddyToggleClick(
    private val isSelected: Boolean,
    private val buddy: Buddy,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Assigns a new set so the state change is observed.
        selectedIds.value = if (isSelected) {
            selectedIds.value - buddy.id
        } else {
            selectedIds.value + buddy.id
        }
    }
}
