package com.welvavo

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/** Route "my_dives": the readable form of AppNavigationKt_AppNavigation_10_1_2_5. */
@Composable
fun MyDivesRoute(
    myDivesViewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
    navScope: CoroutineScope,
    diveComputerViewModel: DiveComputerViewModel,
    aiViewModel: AiViewModel,
    context: Context,
) {
    MyDivesScreen(
        viewModel = myDivesViewModel,
        settingsViewModel = settingsViewModel,
        onDiveSelected = MyDivesSelectDive(myDivesViewModel, navController)::invoke,
        onAddManualDive = ClearSelectionNavigator(myDivesViewModel, navController),
        onNavigateToPreDive = PreDiveNavigator(navController),
        onNavigateToConnect = TeardownScanLauncher(navScope, diveComputerViewModel, navController),
        onNavigateToDiveSites = DiveSitesNavigator(navController),
        onNavigateToTrips = DiveTripsNavigator(navController),
        onNavigateToInterviews = InterviewsNavigator(navController),
        onNavigateToSettings = SettingsNavigator(navController),
        onNavigateToAiWithDives = AiContextNavigator(aiViewModel, navController),
        onImportSsrf = ImportSsrfHandler(myDivesViewModel),
        onImportFit = ImportFitHandler(myDivesViewModel),
        onExportSsrf = ExportSsrfHandler(myDivesViewModel, context),
        onNavigateToEquipment = EquipmentSettingsNavigator(navController),
        notificationViewModel = notificationViewModel,
        innerPadding = innerPadding,
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MyDivesScreen(
    viewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    onDiveSelected: (DiveLog) -> Unit,
    onAddManualDive: () -> Unit,
    onNavigateToPreDive: () -> Unit,
    onNavigateToConnect: () -> Unit,
    onNavigateToDiveSites: () -> Unit,
    onNavigateToTrips: () -> Unit,
    onNavigateToInterviews: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToAiWithDives: (List<DiveLog>) -> Unit,
    onImportSsrf: (Uri) -> Unit,
    onImportFit: (Uri) -> Unit,
    onExportSsrf: () -> Unit,
    onNavigateToEquipment: (String) -> Unit,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val focusManager = LocalFocusManager.current
    val dives = viewModel.dives.collectAsState()
    val trips = viewModel.trips.collectAsState()
    val category = viewModel.divesCategory.collectAsState()
    val plannedDives = viewModel.plannedDives.collectAsState()
    val wishlistSites = viewModel.wishlistSites.collectAsState()
    val isSelectMode = viewModel.isSelectMode.collectAsState()
    val selectedIds = viewModel.selectedIds.collectAsState()
    val searchQuery = viewModel.searchQuery.collectAsState()
    val showInvalidDives = viewModel.showInvalidDives.collectAsState()
    val isAiSearchMode = viewModel.isAiSearchMode.collectAsState()
    val aiSearchState = viewModel.aiSearchState.collectAsState()
    val availableDevices = viewModel.availableDevices.collectAsState()
    val deviceFilter = viewModel.deviceFilter.collectAsState()
    val syncState = viewModel.syncState.collectAsState()
    val importState = viewModel.importState.collectAsState()
    val deletionProgress = viewModel.deletionProgress.collectAsState()
    val diverProfile = settingsViewModel.diverProfile.collectAsState()
    val riskFactorSettings = settingsViewModel.riskFactorSettings.collectAsState()
    val isSyncConnected = settingsViewModel.isSyncConnected.collectAsState()

    val searchVisible = remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    val showNotifications = remember { mutableStateOf(false) }
    val showMenu = remember { mutableStateOf(false) }
    val pendingImportPrompt = remember { mutableStateOf(false) }
    val showMarkInvalidDialog = remember { mutableStateOf(false) }
    val showTripPicker = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val openSwipeId = remember { mutableStateOf<String?>(null) }
    val showDeleteForeverConfirm = remember { mutableStateOf<DiveLog?>(null) }
    val selectedInvalidDive = remember { mutableStateOf<DiveLog?>(null) }
    val renamingSite = remember { mutableStateOf<DiveSite?>(null) }
    val renameText = remember { mutableStateOf("") }
    val expandedTrips: SnapshotStateMap<String, Boolean> = remember { mutableStateMapOf() }
    val missingAdjustedFields = diverProfile.value.missingFieldsForAdjustedGf()

    // Files whose provider name ends in .fit go to importFit, anything else to importSsrf.
    val importMimeTypes = remember { arrayOf("*/*") }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
            if (name.orEmpty().endsWith(".fit", ignoreCase = true)) onImportFit(uri) else onImportSsrf(uri)
        }
    }

    Scaffold(
        modifier = Modifier.padding(innerPadding),
        topBar = {
            if (isSelectMode.value) {
                TopAppBar(
                    title = { SelectedCountLabel(selectedIds)() },
                    navigationIcon = { SelectModeIconButton(viewModel)() },
                    actions = {
                        TextButton(onClick = SelectAllAction(viewModel)) { Text("All") }
                        MyDivesSelectBarActions(dives, selectedIds, onNavigateToAiWithDives, viewModel,
                            showMarkInvalidDialog, showTripPicker, showDeleteDialog)(this)
                    },
                )
            } else {
                TopAppBar(
                    title = { Text("My Dives") },
                    actions = {
                        MyDivesScreenTopBarActions(notificationViewModel, category, viewModel, focusManager,
                            isAiSearchMode, searchVisible, dives, isSyncConnected, syncState, showNotifications,
                            showMenu, onNavigateToConnect, onExportSsrf, onNavigateToDiveSites, onNavigateToTrips,
                            onNavigateToInterviews, onNavigateToSettings, missingAdjustedFields, importLauncher,
                            importMimeTypes, pendingImportPrompt, onAddManualDive)(this)
                    },
                )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            TabRow(selectedTabIndex = category.value.ordinal) {
                DivesCategory.entries.forEach { c ->
                    Tab(selected = category.value == c, onClick = { viewModel.setDivesCategory(c) },
                        text = { Text(c.name.lowercase().replaceFirstChar { it.uppercase() }) })
                }
            }
            when (category.value) {
                DivesCategory.DIVED -> {
                    AnimatedVisibility(visible = searchVisible.value) {
                        MyDivesSearchContent(searchVisible, searchFocus, isAiSearchMode, focusManager, viewModel,
                            aiSearchState, searchQuery)
                    }
                    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { viewModel.setDeviceFilter(null) }) {
                            Text("All devices", color = if (deviceFilter.value == null) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                        availableDevices.value.forEach { name ->
                            TextButton(onClick = { viewModel.setDeviceFilter(name) }) {
                                Text(name, color = if (deviceFilter.value == name) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                        TextButton(onClick = { viewModel.setShowInvalidDives(!showInvalidDives.value) }) {
                            Text(if (showInvalidDives.value) "Valid dives" else "Invalid dives")
                        }
                    }
                    deletionProgress.value?.let { Text("Deleting ${it.current}/${it.total}…", Modifier.padding(8.dp)) }
                    if (dives.value.isEmpty()) {
                        EmptyStateHint(if (showInvalidDives.value) "No invalid dives" else "No dives yet")
                        TextButton(onClick = onAddManualDive, modifier = Modifier.padding(8.dp)) { Text("Add a dive manually") }
                    } else {
                        MyDivesListContent(myDivesDisplayEntries(dives.value, trips.value), expandedTrips, viewModel,
                            diverProfile, riskFactorSettings, isSelectMode, selectedIds, searchQuery, showInvalidDives,
                            openSwipeId, showDeleteForeverConfirm, onDiveSelected, selectedInvalidDive)
                    }
                }
                DivesCategory.PLANNED -> {
                    val tripsById = trips.value.associateBy { it.id }
                    if (plannedDives.value.isEmpty()) EmptyStateHint("No planned dives")
                    LazyColumn(content = PlannedDivesSection(plannedDives, tripsById, viewModel, onDiveSelected, context, onNavigateToPreDive))
                }
                DivesCategory.WISHLIST -> {
                    if (wishlistSites.value.isEmpty()) EmptyStateHint("No wishlist sites")
                    LazyColumn(content = WishlistSection(wishlistSites, onNavigateToPreDive, renamingSite, renameText))
                }
            }
        }
    }

    if (showNotifications.value) {
        NotificationDialog(notificationViewModel, MyDivesEquipmentClick(onNavigateToEquipment, showNotifications),
            MyDivesDismissNotifications(showNotifications))
    }
    if (pendingImportPrompt.value) {
        AlertDialog(
            onDismissRequest = { pendingImportPrompt.value = false },
            title = { Text("Profile incomplete") },
            text = { Text("Adjusted GF needs: " + missingAdjustedFields.joinToString(", ", transform = MyDivesScreenMissingLabel)) },
            confirmButton = { TextButton(onClick = { pendingImportPrompt.value = false; importLauncher.launch(importMimeTypes) }) { Text("Import anyway") } },
            dismissButton = { TextButton(onClick = { pendingImportPrompt.value = false; onNavigateToSettings() }) { Text("Settings") } },
        )
    }
    if (showMarkInvalidDialog.value) {
        AlertDialog(
            onDismissRequest = { showMarkInvalidDialog.value = false },
            title = { Text("Mark ${selectedIds.value.size} dives invalid?") },
            confirmButton = { TextButton(onClick = { showMarkInvalidDialog.value = false; viewModel.markSelectedInvalid() }) { Text("Mark invalid") } },
            dismissButton = { TextButton(onClick = { showMarkInvalidDialog.value = false }) { Text("Cancel") } },
        )
    }
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("Delete ${selectedIds.value.size} dives?") },
            confirmButton = { TextButton(onClick = { showDeleteDialog.value = false; viewModel.deleteSelected() }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text("Cancel") } },
        )
    }
    if (showTripPicker.value) {
        AlertDialog(
            onDismissRequest = { showTripPicker.value = false },
            title = { Text("Add to trip") },
            text = {
                Column {
                    trips.value.forEach { trip ->
                        TextButton(onClick = {
                            showTripPicker.value = false
                            viewModel.assignDivesToTrip(selectedIds.value, trip.id)
                            viewModel.exitSelectMode()
                        }) { Text(trip.name) }
                    }
                    TextButton(onClick = {
                        showTripPicker.value = false
                        viewModel.removeDivesFromTrip(selectedIds.value)
                        viewModel.exitSelectMode()
                    }) { Text("Remove from trip") }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showTripPicker.value = false }) { Text("Cancel") } },
        )
    }
    selectedInvalidDive.value?.let { dive ->
        AlertDialog(
            onDismissRequest = DismissInvalidSelectionAction(selectedInvalidDive),
            title = { Text("Invalid dive") },
            text = { Text("${dive.diveSite ?: dive.datetime}: restore it to the logbook or delete it forever?") },
            confirmButton = { TextButton(onClick = UnmarkInvalidDiveAction(selectedInvalidDive, viewModel)) { Text("Restore") } },
            dismissButton = { TextButton(onClick = ConfirmDeleteForeverAction(selectedInvalidDive, showDeleteForeverConfirm)) { Text("Delete forever") } },
        )
    }
    showDeleteForeverConfirm.value?.let { dive ->
        AlertDialog(
            onDismissRequest = ClearDeleteForeverConfirmAction(showDeleteForeverConfirm),
            title = { Text("Delete forever?") },
            text = { Text("This dive is removed from every device and cannot be restored.") },
            confirmButton = { TextButton(onClick = { showDeleteForeverConfirm.value = null; viewModel.deleteDiveForever(dive.id) }) { Text("Delete forever") } },
            dismissButton = { TextButton(onClick = ClearDeleteForeverConfirmAction(showDeleteForeverConfirm)) { Text("Cancel") } },
        )
    }
    renamingSite.value?.let {
        AlertDialog(
            onDismissRequest = { renamingSite.value = null },
            title = { Text("Rename site") },
            text = { OutlinedTextField(value = renameText.value, onValueChange = { renameText.value = it }, singleLine = true) },
            confirmButton = { TextButton(onClick = ConfirmRenameSite(viewModel, renamingSite, renameText)) { Text("Rename") } },
            dismissButton = { TextButton(onClick = { renamingSite.value = null }) { Text("Cancel") } },
        )
    }
    MyDivesImportDialogs(importState.value, viewModel)
    when (val s = syncState.value) {
        is SyncUiState.Success -> AlertDialog(onDismissRequest = DismissSyncStateAction53(viewModel), title = { Text("Sync complete") },
            text = { Text("Pulled ${s.pulled}, pushed ${s.pushed}") },
            confirmButton = { TextButton(onClick = DismissSyncStateAction56(viewModel)) { Text("OK") } })
        is SyncUiState.Error -> AlertDialog(onDismissRequest = DismissSyncStateAction53(viewModel), title = { Text("Sync failed") },
            text = { Text(s.message) },
            confirmButton = { TextButton(onClick = DismissSyncStateAction56(viewModel)) { Text("OK") } })
        else -> {}
    }
}

/** Import conflict review, FIT preview and the import result. */
@Composable
private fun MyDivesImportDialogs(state: ImportUiState, viewModel: MyDivesViewModel) {
    when (state) {
        is ImportUiState.FitPreview -> AlertDialog(
            onDismissRequest = DismissImportStateAction44(viewModel),
            title = { Text("Import ${state.dives.size} dives from FIT?") },
            text = { Column { state.dives.forEach { Text("${it.datetime}  ${"%.1f".format(it.maxDepth)} m  ${it.divetime / 60} min") } } },
            confirmButton = { TextButton(onClick = { viewModel.confirmFitImport() }) { Text("Import") } },
            dismissButton = { TextButton(onClick = DismissImportStateAction47(viewModel)) { Text("Cancel") } },
        )
        is ImportUiState.ConflictReview -> AlertDialog(
            onDismissRequest = DismissImportStateAction44(viewModel),
            title = { Text("${state.conflicts.size} dives already in the log") },
            text = {
                LazyColumn {
                    item {
                        Row {
                            ConflictDecision.entries.forEach { d ->
                                TextButton(onClick = { viewModel.setAllConflictDecisions(d) }) { Text("All: ${d.name.lowercase()}") }
                            }
                        }
                    }
                    items(state.conflicts.size) { i ->
                        val conflict = state.conflicts[i]
                        Column(Modifier.padding(vertical = 4.dp)) {
                            Text("${conflict.incoming.datetime}  ${conflict.incoming.diveSite ?: ""}")
                            Row {
                                ConflictDecision.entries.forEach { d ->
                                    val chosen = (state.decisions[i] ?: ConflictDecision.SKIP) == d
                                    TextButton(onClick = { viewModel.setConflictDecision(i, d) }) {
                                        Text(d.name.lowercase(), color = if (chosen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                                    }
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.confirmImport() }, enabled = !state.isApplying) { Text("Import") } },
            dismissButton = { TextButton(onClick = DismissImportStateAction47(viewModel)) { Text("Cancel") } },
        )
        is ImportUiState.Success -> AlertDialog(
            onDismissRequest = DismissImportStateAction44(viewModel),
            title = { Text("Import complete") },
            text = { Text("Imported ${state.imported}, updated ${state.updated}, skipped ${state.skipped}") },
            confirmButton = { TextButton(onClick = DismissImportStateAction47(viewModel)) { Text("OK") } },
        )
        is ImportUiState.Error -> AlertDialog(
            onDismissRequest = DismissImportStateAction44(viewModel),
            title = { Text("Import failed") },
            text = { Text(state.message) },
            confirmButton = { TextButton(onClick = DismissImportStateAction47(viewModel)) { Text("OK") } },
        )
        else -> {}
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SwipeableDiveCard(
    dive: DiveLog,
    diverProfile: DiverProfile?,
    riskFactorSettings: RiskFactorSettings,
    isSelectMode: Boolean,
    isSelected: Boolean,
    searchQuery: String,
    showInvalidDives: Boolean,
    openSwipeId: String?,
    onOpenSwipeChange: (String?) -> Unit,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    onDeleteForever: () -> Unit,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp).combinedClickable(onClick = onClick, onLongClick = onLongPress)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (isSelectMode) Checkbox(checked = isSelected, onCheckedChange = { onClick() })
            Column(Modifier.weight(1f)) {
                Text(listOfNotNull(dive.diveNumber?.let { "#$it" }, dive.diveSite ?: "Unknown site").joinToString(" "),
                    style = MaterialTheme.typography.titleSmall)
                Text("${dive.datetime.take(16).replace('T', ' ')}  ${"%.1f".format(dive.maxDepth)} m  ${dive.divetime / 60} min  ${dive.deviceName}",
                    style = MaterialTheme.typography.bodySmall)
            }
            if (!isSelectMode) {
                IconButton(onClick = { onOpenSwipeChange(if (openSwipeId == dive.id) null else dive.id) }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "Dive actions")
                }
            }
        }
        if (openSwipeId == dive.id && !isSelectMode) {
            Row(Modifier.padding(horizontal = 8.dp)) {
                if (showInvalidDives) {
                    TextButton(onClick = { onOpenSwipeChange(null); onDeleteForever() }) { Text("Delete forever") }
                } else {
                    TextButton(onClick = { onOpenSwipeChange(null); onEdit() }) { Text("Edit") }
                    TextButton(onClick = { onOpenSwipeChange(null); onDelete() }) { Text("Delete") }
                }
            }
        }
    }
}

@Composable
internal fun TripHeader(
    trip: DiveTrip,
    dives: List<DiveLog>,
    expanded: Boolean,
    expandedTrips: SnapshotStateMap<String, Boolean>,
    viewModel: MyDivesViewModel,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(trip.name, style = MaterialTheme.typography.titleMedium)
            Text("${dives.size} dives", style = MaterialTheme.typography.bodySmall)
        }
        TextButton(onClick = { viewModel.selectTripDives(trip.id) }) { Text("Select") }
        IconButton(onClick = { expandedTrips[trip.id] = !expanded }) {
            Icon(if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
        }
    }
}

@Composable
internal fun PlannedDiveCard(item: PlannedDiveListItem, tripName: String?, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(item.siteName.ifBlank { "Dive ${item.order}" }, style = MaterialTheme.typography.titleSmall)
            Text(listOfNotNull("${item.dateLocal} ${item.startTimeLocal}", tripName, item.status.name.lowercase()).joinToString("  ·  "),
                style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun WishlistSiteCard(site: DiveSite, onNavigateToPreDive: () -> Unit, onRename: () -> Unit) {
    Card(onClick = onNavigateToPreDive, modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(site.name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            TextButton(onClick = onRename) { Text("Rename") }
        }
    }
}

@Composable
internal fun LazyListHorizontalGap() {
    Spacer(Modifier.height(12.dp))
}

@Composable
internal fun EmptyStateHint(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
internal fun MenuIcon() {
    Icon(Icons.Filled.MoreVert, contentDescription = "Menu")
}

@Composable
internal fun SpecPlaceholder(name: String, spec: String) {
    Spacer(Modifier.height(12.dp))
}

internal fun getDives(dives: State<List<DiveLog>>): List<DiveLog> = dives.value
internal fun getSelectedIds(selectedIds: State<Set<String>>): Set<String> = selectedIds.value
internal fun getSelectedInvalidDive(state: MutableState<DiveLog?>): DiveLog? = state.value
internal fun setSelectedInvalidDive(state: MutableState<DiveLog?>, dive: DiveLog?) { state.value = dive }
internal fun setShowDeleteForeverConfirm(state: MutableState<DiveLog?>, dive: DiveLog?) { state.value = dive }
internal fun setShowMarkInvalidDialog(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setShowTripPicker(state: MutableState<Boolean>, show: Boolean) { state.value = show }

@Composable
internal fun AiSearchClearIcon() {
    Icon(Icons.Filled.Clear, contentDescription = "Clear AI search")
}
