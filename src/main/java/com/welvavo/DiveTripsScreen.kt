/*
 * Shows the dive trip list and a bottom-sheet editor for one trip, both driven by
 * MyDivesViewModel. DiveTripsScreen collects trips and dives from the view model and keeps every
 * piece of screen state in remembered MutableStates: select mode, selected ids, the trip being
 * edited or deleted, and which dialogs are open. It hands those holders to the row, editor and
 * dialog helpers, which flip them to open or close each piece. TripEditModal seeds its form from
 * the edited trip and keeps the user's dive choices in step when the stored dives change. On save
 * it adds or updates the trip, then moves only the dives whose assignment changed. Dates are kept
 * as strings whose first ten characters are read as an ISO date; TripDatePickerDialog writes them
 * and formatTripDate shows them.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

/** The "dive_trips" destination: hands the shared view models to [DiveTripsRouteContent]. */
@Composable
fun AnimatedContentScope.DiveTripsRoute(
    myDivesViewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    val content = DiveTripsRouteContent(myDivesViewModel, settingsViewModel, notificationViewModel, innerPadding, navController)
    // When the nav controller has no current back-stack entry, the route returns here and draws
    // nothing for this pass.
    val entry: NavBackStackEntry = navController.currentBackStackEntry ?: return
    with(content) { invoke(entry) }
}

/** Trip list with select mode (bulk delete), trip editor, delete and recompute confirmations. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiveTripsScreen(
    viewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    notificationViewModel: NotificationViewModel,
    onTripClick: (String) -> Unit,
    onEquipmentClick: (String) -> Unit,
    onBack: () -> Unit,
    innerPadding: PaddingValues,
) {
    // trips is unwrapped with by, so this body recomposes when the list changes. allDives stays a
    // State object and is only passed on, so this function never reads its value.
    val trips by viewModel.trips.collectAsState()
    val allDives = viewModel.allDives.collectAsState()
    val isSelectMode = remember { mutableStateOf(false) }
    // A Set, so toggling a row can't record the same trip twice. It is cleared both on Cancel and
    // after a bulk delete, so re-entering select mode starts empty.
    val selectedTripIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // The editor is open while this is non-null or creatingTrip is true (see the check below the
    // Scaffold). A null trip with creatingTrip set means a new trip.
    val editingTrip = remember { mutableStateOf<DiveTrip?>(null) }
    val creatingTrip = remember { mutableStateOf(false) }
    // Holds the trip awaiting single-delete confirmation; null means no dialog.
    // showRecomputeConfirm below works the same way.
    val showDeleteConfirm = remember { mutableStateOf<DiveTrip?>(null) }
    val showBulkDeleteConfirm = remember { mutableStateOf(false) }
    val showRecomputeConfirm = remember { mutableStateOf<DiveTrip?>(null) }
    // Remembered for the life of the screen rather than per dialog, so the mode picked last is
    // preselected the next time the recompute dialog opens.
    val recomputeMode = remember { mutableStateOf(AdjustedGfRecomputeMode.BIOMETRICS_ONLY) }
    val showNotifications = remember { mutableStateOf(false) }
    // Keyed on Unit, so loadTrips runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadTrips() }

    Scaffold(
        modifier = Modifier.padding(innerPadding),
        topBar = {
            TopAppBar(
                title = { Text(if (isSelectMode.value) "${selectedTripIds.value.size} selected" else "Dive Trips") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (isSelectMode.value) {
                        // Disabled while nothing is selected, so the bulk-delete confirmation
                        // can't open with a count of zero.
                        IconButton(onClick = { showBulkDeleteConfirm.value = true }, enabled = selectedTripIds.value.isNotEmpty()) {
                            Icon(Icons.Filled.Delete, contentDescription = "Delete selected")
                        }
                        // Leaving select mode also clears the selection, so no hidden selection
                        // survives into the next session.
                        TextButton(onClick = { isSelectMode.value = false; selectedTripIds.value = emptySet() }) { Text("Cancel") }
                    } else {
                        // Select is offered only when trips exist; New trip and notifications show
                        // in every non-select state.
                        if (trips.isNotEmpty()) TextButton(onClick = { isSelectMode.value = true }) { Text("Select") }
                        IconButton(onClick = { creatingTrip.value = true }) { Icon(Icons.Filled.Add, contentDescription = "New trip") }
                        NotificationBadgeIconButton(notificationViewModel) { showNotifications.value = true }
                    }
                },
            )
        },
    ) { padding ->
        if (trips.isEmpty()) {
            // Empty state. Padding is applied twice: first the Scaffold's content padding, then
            // the 24dp margin.
            Text(
                "No trips yet. Tap + to create one.",
                modifier = Modifier.padding(padding).padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Copies the delegated value into a local, so count, key and content all index the
                // same list within this pass.
                val items = trips
                items(
                    count = items.size,
                    key = ItemKeyAt(DiveTripIdSelector, items),
                    contentType = ItemContentTypeAt({ null }, items),
                ) { index ->
                    TripCardItem(items, allDives, isSelectMode, selectedTripIds, editingTrip, showDeleteConfirm, onTripClick)(this, index)
                }
            }
        }
    }

    // The editor gets editingTrip as its trip, so a new trip is passed as null. Its recompute
    // callback is null too, because the let yields null when no trip is being edited. Closing the
    // editor resets both flags so neither reopens it.
    if (creatingTrip.value || editingTrip.value != null) {
        TripEditModal(
            trip = editingTrip.value,
            viewModel = viewModel,
            settingsViewModel = settingsViewModel,
            onRecompute = editingTrip.value?.let { trip -> { showRecomputeConfirm.value = trip } },
            onDismiss = { creatingTrip.value = false; editingTrip.value = null },
        )
    }

    // The trip is captured here, so the confirm action deletes exactly the trip shown in the
    // dialog text, even if the list changes meanwhile.
    showDeleteConfirm.value?.let { trip ->
        AlertDialog(
            onDismissRequest = DismissDeleteConfirm(showDeleteConfirm),
            title = { Text("Delete trip?") },
            text = { Text("\"${trip.name}\" is deleted; its dives stay in the logbook without a trip.") },
            confirmButton = { TextButton(onClick = ConfirmDeleteTrip(viewModel, trip, showDeleteConfirm)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = DismissDeleteConfirm(showDeleteConfirm)) { Text("Cancel") } },
        )
    }

    // Order matters on confirm: deleteTrips reads selectedTripIds.value before the set is cleared.
    // Clearing first would hand the view model an empty set.
    if (showBulkDeleteConfirm.value) {
        AlertDialog(
            onDismissRequest = { showBulkDeleteConfirm.value = false },
            title = { Text("Delete selected trips?") },
            text = { Text("Delete ${selectedTripIds.value.size} trip(s)? Their dives stay in the logbook.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteTrips(selectedTripIds.value)
                    selectedTripIds.value = emptySet()
                    isSelectMode.value = false
                    showBulkDeleteConfirm.value = false
                }) { Text("Delete") }
            },
            dismissButton = { TextButton(onClick = { showBulkDeleteConfirm.value = false }) { Text("Cancel") } },
        )
    }

    // The recompute dialog can sit on top of the open trip editor, because opening it does not
    // close the editor.
    showRecomputeConfirm.value?.let { trip ->
        AlertDialog(
            onDismissRequest = DismissRecomputeConfirm(showRecomputeConfirm),
            title = { Text("Recompute adjusted GF?") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Recompute the adjusted gradient factors of the dives of \"${trip.name}\".")
                    // The two chips act as a single choice. Each is selected only while
                    // recomputeMode equals its value, and clicking one replaces the mode.
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        FilterChip(
                            selected = recomputeMode.value == AdjustedGfRecomputeMode.BIOMETRICS_ONLY,
                            onClick = SelectBiometricsOnlyA(recomputeMode),
                            label = { Text("Biometrics only") },
                        )
                        FilterChip(
                            selected = recomputeMode.value == AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS,
                            onClick = SelectIncludeSnapshotFactorsA(recomputeMode),
                            label = { Text("Include snapshot factors") },
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = ConfirmRecompute(viewModel, trip, recomputeMode, showRecomputeConfirm)) { Text("Recompute") } },
            dismissButton = { TextButton(onClick = DismissRecomputeConfirm(showRecomputeConfirm)) { Text("Cancel") } },
        )
    }

    // Notification dialog; its equipment click and dismiss actions both get showNotifications.
    if (showNotifications.value) {
        NotificationDialog(notificationViewModel, MyDivesEquipmentClick(onEquipmentClick, showNotifications),
            MyDivesDismissNotifications(showNotifications))
    }
}

/** One trip row: name, location, dates and dive count; edit/delete, or a checkbox in select mode. */
@Composable
fun TripCard(
    trip: DiveTrip,
    diveCount: Int,
    isSelectMode: Boolean,
    isSelected: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onClick: () -> Unit,
    onToggleSelect: () -> Unit,
) {
    // A click anywhere on the card toggles selection in select mode; otherwise it opens the trip.
    OutlinedCard(modifier = Modifier.fillMaxWidth().clickable(onClick = if (isSelectMode) onToggleSelect else onClick)) {
        Row(modifier = Modifier.padding(12.dp)) {
            // The checkbox ignores the new checked value and calls the same toggle as the card, so
            // box and card can't disagree.
            if (isSelectMode) Checkbox(checked = isSelected, onCheckedChange = { onToggleSelect() })
            Column(modifier = Modifier.weight(1f)) {
                Text(trip.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // A null or blank location adds no line at all, not an empty one.
                trip.location?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                // A null or blank date shows as "—", and the plural is skipped only for exactly
                // one. For example, start "2024-03-05", no end and 3 dives gives "5 Mar 2024 – — ·
                // 3 dives"; 0 dives gives "0 dives".
                Text(
                    "${trip.startDate?.takeIf { it.isNotBlank() }?.let(::formatTripDate) ?: "—"} – " +
                        "${trip.endDate?.takeIf { it.isNotBlank() }?.let(::formatTripDate) ?: "—"} · $diveCount dive${if (diveCount != 1) "s" else ""}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Edit and delete are hidden in select mode, so a tap can only change the selection
            // there.
            if (!isSelectMode) {
                IconButton(onClick = onEdit) { Icon(Icons.Filled.Edit, contentDescription = "Edit trip") }
                IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, contentDescription = "Delete trip") }
            }
        }
    }
}

/**
 * Host of [TripEditModalContent]: owns the form state, seeded from [trip] (null = new trip). Save
 * stores the trip (a new one gets a fresh id) and assigns exactly the selected dives to it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripEditModal(
    trip: DiveTrip?,
    viewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    onRecompute: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val allDives by viewModel.allDives.collectAsState()
    val buddies by settingsViewModel.buddies.collectAsState()
    val diverProfile by settingsViewModel.diverProfile.collectAsState()
    // Every form field is remembered under this key, so switching to another trip (or to a new
    // one, key null) resets the form instead of showing the old values.
    val key = trip?.id
    val name = remember(key) { mutableStateOf(trip?.name.orEmpty()) }
    val location = remember(key) { mutableStateOf(trip?.location.orEmpty()) }
    val locationSetFromSuggestion = remember(key) { mutableStateOf(false) }
    val startDate = remember(key) { mutableStateOf(trip?.startDate.orEmpty()) }
    val endDate = remember(key) { mutableStateOf(trip?.endDate.orEmpty()) }
    val additionalBuddies = remember(key) { mutableStateOf(trip?.additionalBuddies.orEmpty()) }
    // Numbers are edited as text; an unset weight or height starts as an empty string.
    val tripWeightStr = remember(key) { mutableStateOf(trip?.weightKg?.toString().orEmpty()) }
    val tripHeightStr = remember(key) { mutableStateOf(trip?.heightCm?.toString().orEmpty()) }
    val tripFitness = remember(key) { mutableStateOf(trip?.fitnessLevel) }
    val tripSex = remember(key) { mutableStateOf(trip?.biologicalSex) }
    val tripSmoking = remember(key) { mutableStateOf(trip?.smokingStatus) }
    val tripPfo = remember(key) { mutableStateOf(trip?.pfoStatus) }
    val tripDcsHistory = remember(key) { mutableStateOf(trip?.dcsHistory) }
    val selectedBuddyIds = remember(key) { mutableStateOf(trip?.buddyIds.orEmpty().toSet()) }
    // Rebuilt whenever the stored dives change. For a new trip the key is null, so the filter
    // matches nothing and the set is empty.
    val assignedDiveIds = remember(key, allDives) { allDives.filter { key != null && it.tripId == key }.map { it.id }.toSet() }
    // Starts equal to the stored assignment. seededDiveIds keeps the baseline the user's edits are
    // measured against.
    val selectedDiveIds = remember(key) { mutableStateOf(assignedDiveIds) }
    val seededDiveIds = remember(key) { mutableStateOf(assignedDiveIds) }
    LaunchedEffect(key, assignedDiveIds) {
        val seeded = seededDiveIds.value
        val selected = selectedDiveIds.value
        // Moves the user's edits onto the new stored assignment. Example: seeded {a,b}, selected
        // {b,c} (a removed, c added), stored now {a,b,d} gives {a,b,d} + {c} − {a} = {b,c,d}.
        selectedDiveIds.value = assignedDiveIds + (selected - seeded) - (seeded - selected)
        // Updating the baseline here makes the next sync, and the diff done on save, compare
        // against what is stored now.
        seededDiveIds.value = assignedDiveIds
    }
    val showDiscardConfirm = remember(key) { mutableStateOf(false) }
    val nameError = remember(key) { mutableStateOf(false) }
    val dateRangeError = remember(key) { mutableStateOf(false) }
    val locationLookupLoading = remember(key) { mutableStateOf(false) }
    val locationSuggestions = remember(key) { mutableStateOf<List<LocationSuggestion>>(emptyList()) }
    val showStartPicker = remember(key) { mutableStateOf(false) }
    val showEndPicker = remember(key) { mutableStateOf(false) }
    val biometricsExpanded = remember(key) { mutableStateOf(false) }
    val buddyExpanded = remember(key) { mutableStateOf(false) }
    val ageAtTripStart: State<Int?> = remember(key, diverProfile) {
        // derivedStateOf reads startDate.value, so the age follows date edits. The remember key
        // rebuilds it for a new profile. Only the first ten characters are parsed; a blank or
        // unparsable date passes null to ageAt.
        derivedStateOf { diverProfile.ageAt(runCatching { LocalDate.parse(startDate.value.take(10)) }.getOrNull()) }
    }

    // A swipe or outside tap does not close the sheet; it asks for discard confirmation.
    // skipPartiallyExpanded opens it at full height.
    ModalBottomSheet(
        onDismissRequest = { showDiscardConfirm.value = true },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The list offered for assignment leaves out dives whose deletedAt is set. On save, a new
        // trip first gets a random UUID id. setDivesForTrip gets only the changes against the
        // baseline: seeded {a,b} and saved {b,c} give added {c} and removed {a}, both using
        // saved.id, so a new trip's dives get its fresh id.
        TripEditModalContent(
            showDiscardConfirm, onDismiss, trip, { showDiscardConfirm.value = true },
            name, locationSetFromSuggestion, location, ageAtTripStart, buddies, additionalBuddies, allDives.filter { it.deletedAt == null },
            nameError, dateRangeError, locationLookupLoading, locationSuggestions, showStartPicker, startDate, showEndPicker, endDate,
            biometricsExpanded, tripWeightStr, tripHeightStr, diverProfile, tripFitness, tripSex, tripSmoking, tripPfo, tripDcsHistory,
            buddyExpanded, selectedBuddyIds, selectedDiveIds, onRecompute,
            onSave = { updated, diveIds ->
                val saved = if (trip == null) updated.copy(id = UUID.randomUUID().toString()) else updated
                if (trip == null) viewModel.addTrip(saved) else viewModel.updateTrip(saved)
                viewModel.setDivesForTrip(diveIds - seededDiveIds.value, seededDiveIds.value - diveIds, saved.id)
                onDismiss()
            },
        )
    }
    // The date pickers are drawn after the sheet; each writes its own date state and clears its
    // own flag.
    if (showStartPicker.value) TripDatePickerDialog(startDate, showStartPicker)
    if (showEndPicker.value) TripDatePickerDialog(endDate, showEndPicker)
}

/** Picks a day and writes it as yyyy-MM-dd into [date]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TripDatePickerDialog(date: MutableState<String>, show: MutableState<Boolean>) {
    // DatePicker works in UTC milliseconds, so the stored day is turned into UTC midnight:
    // "2024-03-05" becomes 1709596800000. A blank or unparsable value gives null, which opens the
    // picker with no preselected day.
    val initial = runCatching { LocalDate.parse(date.value.take(10)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
    val state = rememberDatePickerState(initialSelectedDateMillis = initial)
    DatePickerDialog(
        onDismissRequest = { show.value = false },
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { date.value = Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate().toString() }
                show.value = false
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Cancel") } },
    ) { DatePicker(state = state) }
}

/** A labelled, read-only date box that opens a picker when tapped. */
@Composable
fun DatePickerField(label: String, value: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Card(modifier = modifier.clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A blank value shows "Select" instead of being passed to the formatter.
            Text(if (value.isBlank()) "Select" else formatTripDate(value), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** "2024-03-05..." -> "5 Mar 2024"; anything unparsable is shown as given. */
fun formatTripDate(date: String): String =
    runCatching { LocalDate.parse(date.take(10)).format(DateTimeFormatter.ofPattern("d MMM yyyy")) }.getOrDefault(date)

/**
 * A click action object that only raises the flag drawing the start-date picker.
 * TripEndPickerClick does the same for the end date.
 */
internal class TripStartPickerClick(private val showStartPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showStartPicker.value = true }
}

internal class TripEndPickerClick(private val showEndPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showEndPicker.value = true }
}

// Plain reads and writes of the trip editor's state holders.
internal fun tripEditStartDate(startDate: MutableState<String>): String = startDate.value
internal fun tripEditEndDate(endDate: MutableState<String>): String = endDate.value
internal fun setTripEditHeightStr(tripHeightStr: MutableState<String>, value: String) { tripHeightStr.value = value }
internal fun setTripEditWeightStr(tripWeightStr: MutableState<String>, value: String) { tripWeightStr.value = value }
internal fun setTripEditFitness(tripFitness: MutableState<FitnessLevel?>, value: FitnessLevel?) { tripFitness.value = value }
internal fun tripEditBiometricsExpanded(biometricsExpanded: MutableState<Boolean>): Boolean = biometricsExpanded.value
internal fun setTripEditBiometricsExpanded(biometricsExpanded: MutableState<Boolean>, value: Boolean) { biometricsExpanded.value = value }
