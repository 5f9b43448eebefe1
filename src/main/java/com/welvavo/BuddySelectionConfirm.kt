/*
 * Builds the confirmed buddy list: names for the selected ids, then the comma-separated free-text
 * names. It joins them with ", " and passes the result to onBuddiesSelected.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class BuddySelectionConfirm(
    private val onBuddiesSelected: (String) -> Unit,
    private val selectedIds: MutableState<Set<String>>,
    private val allBuddies: List<Buddy>,
    private val freeText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Ids with no matching buddy are dropped.
        val selectedNames = selectedIds.value.mapNotNull { id ->
            allBuddies.firstOrNull { b -> b.id == id }?.name
        }.toMutableList()
        // For " Ann, ,Bo " this gives Ann and Bo.
        val freeNames = freeText.value
            .takeIf { it.isNotBlank() }
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        selectedNames.addAll(freeNames)
        onBuddiesSelected(selectedNames.joinToString(", "))
    }
}
