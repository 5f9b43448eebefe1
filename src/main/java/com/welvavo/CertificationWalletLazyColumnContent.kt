/*
 * Renders each visible certification record as a full-width clickable card in a lazy column. The
 * class is a function object, so it can be passed wherever a LazyListScope builder is expected.
 * Each item reads the current UI state to decide whether its record is selected and picks the card
 * color from that. Clicks go to ToggleRecordAction with the view model, the state and the editing
 * holder. The card body comes from CertificationCardContent, which receives the scope, launcher,
 * snackbar host and pending-export holder used for image export.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class CertificationWalletLazyColumnContent(
    private val visible: List<CertificationRecord>,
    private val stateDelegate: State<CertificationUiState>,
    private val viewModel: CertificationViewModel,
    private val editingDelegate: MutableState<CertificationRecord?>,
    private val scope: CoroutineScope,
    private val exportImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val snackbarHostState: SnackbarHostState,
    private val pendingExportDelegate: MutableState<PendingExport?>
) : (LazyListScope) -> Unit {
    /**
     * Adds one item per record in the order of visible; an empty list adds no items.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // Keys are record ids, so ids in visible must be unique: Compose rejects duplicate keys in
        // a lazy list. Stable keys also keep each card's state attached to its record when the
        // list reorders.
        lazyColumn.items(
            items = visible,
            key = { it.id }
        ) { record ->
            // Selected records are highlighted with the primary container color.
            val isSelected = stateDelegate.value.selectedIds.contains(record.id)
            // Because stateDelegate.value is read inside the item, a change to selectedIds
            // recomposes the item, and the card color follows the selection without rebuilding the
            // list.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = ToggleRecordAction(viewModel, record, stateDelegate, editingDelegate)),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isSelected) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surface
                    }
                ),
                content = CertificationCardContent(
                    record = record,
                    scope = scope,
                    exportImageLauncher = exportImageLauncher,
                    snackbarHostState = snackbarHostState,
                    pendingExportDelegate = pendingExportDelegate
                )
            )
        }
    }
}
