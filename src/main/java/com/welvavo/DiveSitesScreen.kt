/*
 * Lists dive sites with search, filter and sort, grouped by location. DiveSitesRoute turns the
 * NavHostController into the callbacks that DiveSitesScreen takes. The screen refreshes the view
 * model on entry, renders its uiState and sends each search, filter, sort, share, edit and delete
 * through it. Three remembered holders decide the dialogs: selected opens the details dialog, and
 * from there editTarget and deleteTarget open the edit and delete dialogs. Selected and the
 * expansion map are also handed to DiveSitesGroupsBuilder, so the list shares them.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/**
 * Route "dive_sites": dived, recorded and wishlist sites; a tapped dived site opens its latest dive.
 */
@Composable
internal fun DiveSitesRoute(
    diveSitesViewModel: DiveSitesViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
    myDivesViewModel: MyDivesViewModel,
) {
    // Back pops the stack, a dive is opened by id through DiveDetailByIdNavigator with
    // myDivesViewModel, and equipment opens single top through DiveSitesEquipmentNavigator.
    DiveSitesScreen(
        diveSitesViewModel,
        notificationViewModel,
        DiveSitesBackNavigator(navController),
        DiveDetailByIdNavigator(myDivesViewModel, navController),
        AddDiveSiteNavigator(navController),
        DiveSitesEquipmentNavigator(navController),
        innerPadding,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiveSitesScreen(
    viewModel: DiveSitesViewModel,
    notificationViewModel: NotificationViewModel,
    onBack: () -> Unit,
    onOpenDive: (String) -> Unit,
    onAddSite: () -> Unit,
    onOpenEquipment: (String) -> Unit,
    innerPadding: PaddingValues,
) {
    val state by viewModel.uiState.collectAsState()
    // Target of the details dialog, and null hides it; the edit and delete targets below work the
    // same way and can be set while this one is still set.
    val selected = remember { mutableStateOf<DiveSiteListItem?>(null) }
    val editTarget = remember { mutableStateOf<DiveSiteListItem?>(null) }
    val deleteTarget = remember { mutableStateOf<DiveSiteListItem?>(null) }
    // Expansion per group id such as "loc:" plus the trimmed label; it is remembered only while
    // the screen stays composed, so leaving resets it.
    val expandedGroups = remember { mutableStateMapOf<String, Boolean>() }
    val showNotifications = remember { mutableStateOf(false) }
    // Refreshes once each time the screen enters composition, because the Unit key never changes.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // Groups follow the sorted list, one per location label in order of first appearance.
    val groups = state.items.groupBy { it.locationLabel.trim() }.map { (label, items) ->
        DiveSiteGroupUi(id = "loc:$label", title = label.ifBlank { "No location" }, items = items)
    }

    // The host's innerPadding goes on the outside, and the Scaffold's own padding goes on the
    // column inside.
    Scaffold(
        modifier = Modifier.padding(innerPadding),
        topBar = {
            TopAppBar(
                title = { Text("Dive sites") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = { NotificationBadgeIconButton(notificationViewModel) { showNotifications.value = true } },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddSite) { Icon(Icons.Filled.Add, contentDescription = "Add dive site") }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Shows state.searchQuery and writes each edit back through setSearchQuery, so the
            // text makes a round trip through the view model.
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                label = { Text("Search name, location or coordinates") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            )
            // One chip per DiveSitesFilter entry, labelled with its lower-cased name; the chip
            // equal to state.filter is marked selected.
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                DiveSitesFilter.entries.forEach { f ->
                    FilterChip(selected = state.filter == f, onClick = { viewModel.setFilter(f) }, label = { Text(f.name.lowercase()) })
                }
            }
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Sort labels replace underscores with spaces and are lower-cased, so an entry
                // named A_B shows "a b".
                DiveSitesSort.entries.forEach { s ->
                    FilterChip(selected = state.sort == s, onClick = { viewModel.setSort(s) }, label = { Text(s.name.replace('_', ' ').lowercase()) })
                }
            }
            // Shown while errorMessage is non-null; OK calls clearError.
            state.errorMessage?.let { msg ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
                    Text(msg, color = MaterialTheme.colorScheme.error, modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::clearError) { Text("OK") }
                }
            }
            // Shown only when loading is over and the list is empty; the LazyColumn below still
            // composes, with no groups.
            if (!state.loading && state.items.isEmpty()) {
                Text("No dive sites", Modifier.padding(16.dp))
            }
            LazyColumn(Modifier.fillMaxSize()) {
                // The builder receives the groups, the shared expansion map and the selected
                // holder that drives the details dialog.
                DiveSitesGroupsBuilder(groups, expandedGroups, selected)(this)
            }
        }
    }

    // "%.5f" formats with the default locale, so 1.5 shows as 1.50000, or with a comma where that
    // is the decimal separator.
    selected.value?.let { item ->
        AlertDialog(
            onDismissRequest = { selected.value = null },
            title = { Text(item.name) },
            text = {
                Column {
                    if (item.locationLabel.isNotBlank()) Text(item.locationLabel)
                    Text("%.5f, %.5f".format(item.latitude, item.longitude))
                    // The source name is lower-cased, and mostRecentAt adds " · " and its value
                    // only when it is non-null, so 3 dives with none read "… · 3 dive(s)".
                    Text("${item.source.name.lowercase()} · ${item.diveCount} dive(s)" + (item.mostRecentAt?.let { " · $it" } ?: ""))
                    Text("${item.groupCount50m} site(s) within 50 m")
                    if (item.isShared) Text("Shared")
                    Row {
                        // Open dive shows only when jumpDiveId is set, and it closes this dialog
                        // before navigating.
                        item.jumpDiveId?.let { diveId ->
                            TextButton(onClick = { selected.value = null; onOpenDive(diveId) }) { Text("Open dive") }
                        }
                        if (item.canShare) TextButton(onClick = { viewModel.shareSite(item) }) { Text("Share") }
                        // Delete opens the confirmation while selected stays set; DeleteSiteAction
                        // receives both holders.
                        if (item.canDelete) TextButton(onClick = { deleteTarget.value = item }) { Text("Delete") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { selected.value = null }) { Text("Close") } },
            dismissButton = {
                if (item.canEdit) TextButton(onClick = { editTarget.value = item; selected.value = null }) { Text("Edit") }
            },
        )
    }
    // Edit clears selected as it sets editTarget, so the edit dialog replaces the details dialog
    // instead of stacking on it.
    editTarget.value?.let { item -> DiveSiteEditDialog(item, viewModel, editTarget) }
    deleteTarget.value?.let { item ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(deleteTarget),
            title = { Text("Delete ${item.name}?") },
            confirmButton = { TextButton(onClick = DeleteSiteAction(viewModel, deleteTarget, selected)) { Text("Delete") } },
            dismissButton = { TextButton(onClick = DismissDeleteAction(deleteTarget)) { Text("Cancel") } },
        )
    }
    // Equipment clicks in the notification dialog go to onOpenEquipment through
    // MyDivesEquipmentClick, which also gets the flag.
    if (showNotifications.value) {
        NotificationDialog(notificationViewModel, MyDivesEquipmentClick(onOpenEquipment, showNotifications),
            MyDivesDismissNotifications(showNotifications))
    }
}

/**
 * Shows the group's item count with ▾ when expanded and ▸ when collapsed; a tap on the row calls
 * onToggle.
 */
@Composable
internal fun DiveSiteGroupHeader(group: DiveSiteGroupUi, expanded: Boolean, onToggle: () -> Unit) {
    ListItem(
        headlineContent = { Text(group.title, style = MaterialTheme.typography.titleSmall) },
        trailingContent = { Text("${group.items.size} " + if (expanded) "▾" else "▸") },
        modifier = Modifier.clickable(onClick = onToggle),
    )
}

/**
 * Joins the source and coordinates to five decimals, then a neighbour count only when
 * groupCount50m is above 1 (3 gives " · 3 within 50 m"), then " · shared".
 */
@Composable
internal fun DiveSiteRow(item: DiveSiteListItem, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(item.name) },
        supportingContent = {
            Text("${item.source.name.lowercase()} · %.5f, %.5f".format(item.latitude, item.longitude) +
                (if (item.groupCount50m > 1) " · ${item.groupCount50m} within 50 m" else "") +
                (if (item.isShared) " · shared" else ""))
        },
        modifier = Modifier.clickable(onClick = onClick).padding(start = 8.dp),
    )
}

/**
 * Name and location are remembered under item.id, so opening another site starts from that site's
 * values, while recompositions of the same site keep the typed text.
 */
@Composable
private fun DiveSiteEditDialog(
    item: DiveSiteListItem,
    viewModel: DiveSitesViewModel,
    editTarget: androidx.compose.runtime.MutableState<DiveSiteListItem?>,
) {
    val name = remember(item.id) { mutableStateOf(item.name) }
    val location = remember(item.id) { mutableStateOf(item.locationLabel) }
    // The lambda passed to SaveSiteAction calls editSite with both texts and then clears
    // editTarget, which closes this dialog.
    val save = SaveSiteAction({ n, l -> viewModel.editSite(item, n, l); editTarget.value = null }, name, location)
    AlertDialog(
        onDismissRequest = { editTarget.value = null },
        title = { Text("Edit site") },
        text = {
            Column {
                OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text("Name") }, singleLine = true)
                // Name edits are stored directly, while location edits go through
                // LocationChangeHandler, which is given the item.
                OutlinedTextField(value = location.value, onValueChange = LocationChangeHandler(item, location), label = { Text("Location") }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = save) { Text("Save") } },
        dismissButton = { TextButton(onClick = { editTarget.value = null }) { Text("Cancel") } },
    )
}
