/*
 * Renders the dive list as one lazy column built from a precomputed sequence of entries. A trip
 * adds a header and, while expanded, its dives with an indent, and a standalone dive adds one
 * card. Every card reads the current values of the shared selection, search, invalid-dive and
 * open-swipe holders. It writes back through the mutable holders or the view model. The tap and
 * long-press rules are identical for both kinds of entry.
 */
package com.welvavo

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun MyDivesListContent(
    displayEntries: List<DisplayEntry>,
    expandedTrips: SnapshotStateMap<String, Boolean>,
    viewModel: MyDivesViewModel,
    diverProfile: State<DiverProfile?>,
    riskFactorSettings: State<RiskFactorSettings>,
    isSelectMode: State<Boolean>,
    selectedIds: State<Set<String>>,
    searchQuery: State<String>,
    showInvalidDives: State<Boolean>,
    openSwipeId: MutableState<String?>,
    showDeleteForeverConfirm: MutableState<DiveLog?>,
    onDiveSelected: (DiveLog) -> Unit,
    selectedInvalidDive: MutableState<DiveLog?>
) {
    // Entries are added in list order. Item keys must be unique across the whole column, so trip
    // headers take a header_ prefix while dive items use the bare dive id, and a dive id appearing
    // under two entries would clash.
    LazyColumn {
        displayEntries.forEach { entry ->
            when (entry) {
                is DisplayEntry.TripEntry -> {
                    val trip = entry.trip
                    val dives = entry.dives
                    // Trips are expanded unless the user has collapsed them
                    val isExpanded = expandedTrips.getOrDefault(trip.id, true)
                    // The header is added whether or not the trip is expanded, and it receives the
                    // shared expansion map along with this trip's current state.
                    item(key = "header_${trip.id}") {
                        TripHeader(trip, dives, isExpanded, expandedTrips, viewModel)
                    }
                    // A collapsed trip adds only its header item, so its dives produce no cards at
                    // all.
                    if (isExpanded) {
                        // Deleting and deleting forever both put the dive into the same
                        // confirmation holder. Editing goes straight to onDiveSelected.
                        items(dives, key = { it.id }) { dive ->
                            SwipeableDiveCard(
                                dive = dive,
                                diverProfile = diverProfile.value,
                                riskFactorSettings = riskFactorSettings.value,
                                isSelectMode = isSelectMode.value,
                                isSelected = dive.id in selectedIds.value,
                                searchQuery = searchQuery.value,
                                showInvalidDives = showInvalidDives.value,
                                openSwipeId = openSwipeId.value,
                                onOpenSwipeChange = remember { { id: String? -> openSwipeId.value = id } },
                                onDelete = { showDeleteForeverConfirm.value = dive },
                                onEdit = { onDiveSelected(dive) },
                                onDeleteForever = { showDeleteForeverConfirm.value = dive },
                                onClick = {
                                    if (isSelectMode.value) {
                                        // In select mode a tap only toggles selection, which takes
                                        // priority over the invalid-dive and open-dive branches.
                                        viewModel.toggleDiveSelection(dive.id)
                                    } else if (showInvalidDives.value && dive.isInvalidDive()) {
                                        // Invalid dives are routed to this holder only while
                                        // invalid dives are being shown; otherwise they open
                                        // through onDiveSelected like any other dive.
                                        selectedInvalidDive.value = dive
                                    } else {
                                        onDiveSelected(dive)
                                    }
                                },
                                onLongPress = {
                                    if (!isSelectMode.value) {
                                        // A long press while already selecting does nothing.
                                        // Otherwise select mode is entered first and then the
                                        // pressed dive is toggled, so it ends up as a selection.
                                        viewModel.enterSelectMode()
                                        viewModel.toggleDiveSelection(dive.id)
                                    }
                                },
                                modifier = Modifier.padding(start = 12.dp)
                            )
                        }
                    }
                }
                is DisplayEntry.SingleDive -> {
                    val dive = entry.dive
                    // Standalone dives get the same callbacks as trip dives but without the 12 dp
                    // start indent that marks dives inside a trip.
                    item(key = dive.id) {
                        SwipeableDiveCard(
                            dive = dive,
                            diverProfile = diverProfile.value,
                            riskFactorSettings = riskFactorSettings.value,
                            isSelectMode = isSelectMode.value,
                            isSelected = dive.id in selectedIds.value,
                            searchQuery = searchQuery.value,
                            showInvalidDives = showInvalidDives.value,
                            openSwipeId = openSwipeId.value,
                            onOpenSwipeChange = remember { { id: String? -> openSwipeId.value = id } },
                            onDelete = { showDeleteForeverConfirm.value = dive },
                            onEdit = { onDiveSelected(dive) },
                            onDeleteForever = { showDeleteForeverConfirm.value = dive },
                            onClick = {
                                if (isSelectMode.value) {
                                    viewModel.toggleDiveSelection(dive.id)
                                } else if (showInvalidDives.value && dive.isInvalidDive()) {
                                    selectedInvalidDive.value = dive
                                } else {
                                    onDiveSelected(dive)
                                }
                            },
                            onLongPress = {
                                if (!isSelectMode.value) {
                                    viewModel.enterSelectMode()
                                    viewModel.toggleDiveSelection(dive.id)
                                }
                            }
                        )
                    }
                }
            }
        }
        // This trailing item is added once after all entries, even when displayEntries is empty.
        item { SpecPlaceholder("bottom padding", "12px in LazyColumn @ 2x") }
    }
}
