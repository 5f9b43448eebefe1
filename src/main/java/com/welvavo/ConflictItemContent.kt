/*
 * Renders one conflict row of a lazy list by looking up the conflict and its decision by index,
 * then handing DownloadConflictCard a per-row decision callback.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ConflictItemContent(
    private val items: List<DiveConflict>,
    private val state: DownloadState.Conflicts,
    private val busy: Boolean,
    private val onDecide: (Int, ConflictDecision) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val c = items[i]
        val decision = state.decisions[i]
        // remember, keyed on busy, onDecide and i, rebuilds the callback only when one of them
        // changes, so a change in busy reaches the row.
        DownloadConflictCard(c, decision, onDecide = remember(busy, onDecide, i) { ConflictDecisionCallback(busy, onDecide, i) })
    }
}
