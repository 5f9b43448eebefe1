/*
 * Lays out the selection-mode toolbar buttons in a row: sync, ask AI, mark invalid, add to trip
 * and delete. Every button except sync is enabled only while at least one dive is selected.
 * Reading selectedIds.value during composition makes the whole bar recompose when the selection
 * changes. Delete only raises showDeleteDialog, and the mark-invalid and trip buttons are each
 * handed their own MutableState flag.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class MyDivesSelectBarActions(
    private val dives: State<List<DiveLog>>,
    private val selectedIds: State<Set<String>>,
    private val onNavigateToAiWithDives: (List<DiveLog>) -> Unit,
    private val viewModel: MyDivesViewModel,
    private val showMarkInvalidDialog: MutableState<Boolean>,
    private val showTripPicker: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // Sync gets no enabled argument, so it stays clickable even when nothing is selected.
        val onClick = PerformSyncAction(viewModel)
        val content: @Composable () -> Unit = { Icon(Icons.Filled.Sync, contentDescription = "Sync now") }
        IconButton(onClick = onClick, content = content)

        // A new handler is built only when one of these three objects is replaced, not when the
        // values inside them change. The handler is given the State holders themselves, not a copy
        // of the current list or selection.
        val onAskAiClick = remember(dives, selectedIds, onNavigateToAiWithDives) {
            AskAiAction(onNavigateToAiWithDives, dives, selectedIds)
        }
        val enabled = selectedIds.value.isNotEmpty()
        val content1: @Composable () -> Unit = { AskAiIcon(selectedIds)() }
        IconButton(onClick = onAskAiClick, enabled = enabled, content = content1)

        // With no keys, remember keeps the handler built on first composition, tied to the first
        // showMarkInvalidDialog passed in.
        val onMarkInvalidClick = remember { ShowMarkInvalidDialogAction(showMarkInvalidDialog) }
        val enabled1 = selectedIds.value.isNotEmpty()
        val content2: @Composable () -> Unit = { MarkInvalidIcon(selectedIds)() }
        IconButton(onClick = onMarkInvalidClick, enabled = enabled1, content = content2)

        val onAddToTripClick = remember { ShowTripPickerAction(showTripPicker) }
        val enabled2 = selectedIds.value.isNotEmpty()
        // The tint repeats the enabled check. For example, an empty selection makes enabled2 false
        // and the folder icon onSurfaceVariant, so a disabled button never looks active.
        val content3: @Composable () -> Unit = { 
        val tint = if (selectedIds.value.isNotEmpty()) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            Icon(imageVector = Icons.Filled.Folder, contentDescription = "Add to trip", tint = tint)
        }
        IconButton(onClick = onAddToTripClick, enabled = enabled2, content = content3)

        // This only sets showDeleteDialog to true; the button itself deletes no dives.
        val onDeleteClick = remember { { showDeleteDialog.value = true } }
        val enabled3 = selectedIds.value.isNotEmpty()
        val content4: @Composable () -> Unit = { 
        val tint = if (selectedIds.value.isNotEmpty()) {
                // While enabled, delete uses the error color to stand apart from the other
                // actions.
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
            Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete", tint = tint)
        }
        IconButton(onClick = onDeleteClick, enabled = enabled3, content = content4)
    }
}
