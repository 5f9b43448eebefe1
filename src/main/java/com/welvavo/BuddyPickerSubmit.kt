/*
 * Collects names from the selected buddy ids, then from comma-separated free text, and passes the
 * joined result to the callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

/** Combines the selected buddies and free-text entry into the final comma-separated names. */
internal class BuddyPickerSubmit(
    private val onBuddiesSelected: (String) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val allBuddies: List<Buddy>,
    private val freeText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val names = mutableListOf<String>()
        // Ids with no matching buddy are skipped, and names follow the set's iteration order.
        selectedIds.value.forEach { id ->
            allBuddies.firstOrNull { it.id == id }?.let { names.add(it.name) }
        }
        if (freeText.value.isNotBlank()) {
            // For example, " Ann, ,Bob " adds Ann and Bob, because blank pieces are dropped.
            freeText.value.split(",").forEach { part ->
                val trimmed = part.trim()
                if (trimmed.isNotBlank()) names.add(trimmed)
            }
        }
        onBuddiesSelected(names.joinToString(", "))
    }
}
