/*
 * Click handler that forwards the currently selected dives to an AI navigation callback.
 */
package com.welvavo

import androidx.compose.runtime.State

internal class AskAiAction(
    private val onNavigateToAiWithDives: (List<DiveLog>) -> Unit,
    private val dives: State<List<DiveLog>>,
    private val selectedIds: State<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Only navigates when at least one listed dive is selected.
        val selected: List<DiveLog> = dives.value.filter { selectedIds.value.contains(it.id) }
        if (selected.isNotEmpty()) {
            onNavigateToAiWithDives(selected)
        }
    }
}
