/*
 * Renders the top bar's action buttons while selection mode is on, and nothing when it is off.
 * Each button hands its click to a small action object that writes the shared selectionMode,
 * selectedDiveIds or showBulkDeleteConfirm state. Because this row reads those MutableState
 * values, any change made by an action recomposes it.
 */
package com.welvavo

import android.content.Context

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// Named composable lambda for top app bar actions
internal class DebriefingsTopBarActions(
    private val sortedInterviews: List<PostDiveInterview>,
    private val selectedInterviews: List<PostDiveInterview>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedDiveIds: MutableState<Set<String>>,
    private val context: Context,
    private val allDives: State<List<DiveLog>>,
    private val showBulkDeleteConfirm: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(it: RowScope) {
        if (selectionMode.value) {
            // Selection is tracked by dive id, not interview id, so interviews on the same dive
            // count once; for example, three interviews on two dives give a two-element set.
            val allDiveIds = sortedInterviews.map { it.diveId }.toSet()
            // all() is true on an empty set, so without the isNotEmpty check an empty list would
            // count as fully selected. With it, the All button assigns the empty set instead.
            val isAllSelected = allDiveIds.isNotEmpty() &&
                    allDiveIds.all { it in selectedDiveIds.value }

            // Select All / Deselect All toggle (compact label)
            TextButton(
                onClick = SelectAllToggleAction(isAllSelected, allDiveIds, selectedDiveIds),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
            ) {
                Text(
                    "All",
                    maxLines = 1,
                    softWrap = false,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The share action is built anew on each recomposition, so it holds the current
            // selectedInterviews list. The delete and close actions are remembered because they
            // hold only state objects, whose values they read at click time.
            IconButton(
                onClick = ShareSelectedInterviewsAction(selectedInterviews, context, allDives),
                enabled = selectedInterviews.isNotEmpty()
            ) { Icon(Icons.Filled.Share, contentDescription = "Share selected") }

            IconButton(onClick = remember { ShowBulkDeleteConfirmAction(showBulkDeleteConfirm) }, enabled = selectedDiveIds.value.isNotEmpty()) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete selected")
            }
            IconButton(onClick = remember { ExitSelectionModeAction(selectionMode, selectedDiveIds) }) {
                Icon(Icons.Filled.Close, contentDescription = "Cancel selection")
            }
        }
    }
}
