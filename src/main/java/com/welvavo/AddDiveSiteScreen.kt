/*
 * Builds the Compose form for adding a dive site, driven by an AddDiveSiteViewModel. The screen
 * reads everything it shows from the view model's uiState and sends edits, menu toggles and the
 * submit tap back to view-model methods. One-shot events from viewModel.events go to
 * handleAddDiveSiteEvent together with onAdded. The location and name menus keep their expanded
 * flags in the view model. The type selector keeps its flag in local remembered state.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * Stateless apart from the collected state: every field value comes from uiState. onBack is wired
 * only to the top-bar button, and onAdded is reached only through the event handler.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddDiveSiteScreen(
    viewModel: AddDiveSiteViewModel,
    onBack: () -> Unit,
    onAdded: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Recomposes on each new state; collection pauses while the lifecycle is below STARTED, so
    // updates are not gathered in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the view model instance, so recompositions do not resubscribe; only a different
    // view model restarts collection. collectLatest cancels handling of an event if a newer one
    // arrives first.
    LaunchedEffect(viewModel) {
        viewModel.events.collectLatest { event ->
            handleAddDiveSiteEvent(event, onAdded)
        }
    }

    // Zero contentWindowInsets means innerPadding covers only the top bar, not system bars; any
    // insets must arrive through contentPadding, which is applied after innerPadding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add Dive Site") },
                navigationIcon = { AddDiveSiteBackButton(onBack) },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(contentPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Location typeahead ────────────────────────────────────
            ExposedDropdownMenuBox(
                expanded = state.locationMenuExpanded,
                onExpandedChange = locationMenuExpandedChange(viewModel),
            ) {
                // Receives the whole state and the view model rather than single values and
                // callbacks.
                LocationField(state, viewModel)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // ── Name + Type selector ──────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights 2f and 1f give the name field two thirds of the row and the type
                // selector one third.
                ExposedDropdownMenuBox(
                    expanded = state.nameMenuExpanded,
                    onExpandedChange = { viewModel.onNameMenuExpandedChange(it) },
                    modifier = Modifier.weight(2f),
                ) {
                    with(AddDiveSiteNameFieldContent(state, viewModel)) { Content() }
                }

                // Type selector
                TypeSelectorField(
                    kind = state.kind,
                    onKindChanged = AddDiveSiteKindChanged(viewModel),
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // ── Lat / Lng ────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Read-only display with a no-op onValueChange, so coordinates can't be typed
                // here. A latitude of 27.347 shows as "27.347000", and null shows as an empty
                // field. format uses the default locale, so the decimal separator follows it.
                OutlinedTextField(
                    value = state.latitude?.let { "%.6f".format(it) } ?: "",
                    onValueChange = {},
                    modifier = Modifier.weight(1f),
                    readOnly = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                    label = { Text("Latitude") },
                    singleLine = true,
                )
                // Same formatting and null handling as latitude.
                OutlinedTextField(
                    value = state.longitude?.let { "%.6f".format(it) } ?: "",
                    onValueChange = {},
                    modifier = Modifier.weight(1f),
                    readOnly = true,
                    textStyle = MaterialTheme.typography.bodySmall,
                    label = { Text("Longitude") },
                    singleLine = true,
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // ── Location label ────────────────────────────────────────
            OutlinedTextField(
                value = state.locationLabel,
                onValueChange = viewModel::onLocationLabelChanged,
                modifier = Modifier.fillMaxWidth(),
                readOnly = false,
                textStyle = MaterialTheme.typography.bodySmall,
                label = { Text("Location label") },
                placeholder = { Text("e.g. 27.347000, 33.683000") },
                singleLine = true,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // ── Error message ─────────────────────────────────────────
            state.errorMessage?.let { errorMessage ->
                Text(
                    text = errorMessage,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                val errorDetails = state.errorDetails
                // Details are skipped when null or identical to the message, so the same text
                // never appears twice.
                if (errorDetails != null && errorDetails != errorMessage) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = errorDetails,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Disabled while submitting, so further taps cannot call submit again until the view
            // model clears the flag; the label switches to "Adding…" meanwhile.
            Button(
                onClick = viewModel::submit,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.submitting,
            ) {
                Text(if (state.submitting) "Adding…" else "Add Dive Site")
            }
        }
    }
}

/**
 * Dropdown for SyncedDiveSiteKind. The open or closed flag is remembered locally, so it resets
 * when the composable leaves composition and is never reported to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TypeSelectorField(
    kind: SyncedDiveSiteKind,
    onKindChanged: (SyncedDiveSiteKind) -> Unit,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        // menuAnchor ties this read-only field to the dropdown as its anchor, so tapping it
        // toggles expanded through onExpandedChange.
        OutlinedTextField(
            value = kind.name,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth().menuAnchor(),
            readOnly = true,
            textStyle = MaterialTheme.typography.bodySmall,
            label = { Text("Type") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            singleLine = true,
        )
        // Tapping outside closes the menu without changing the kind.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // entries lists every constant in declaration order; picking one reports it and closes
            // the menu, even if it equals the current kind.
            SyncedDiveSiteKind.entries.forEach { entry ->
                DropdownMenuItem(
                    text = { Text(entry.name) },
                    onClick = {
                        onKindChanged(entry)
                        expanded = false
                    },
                )
            }
        }
    }
}
