/*
 * Builds the briefing-day screen from many view model flows, collected at the top of PreDiveScreen
 * so any emission recomposes the list. Edits go straight back to the view model as update calls
 * with copy lambdas. The screen itself keeps only transient UI state: which dialog, menu or picker
 * is open, and the action waiting on a location permission result. The route first feeds the diver
 * profile to the view model, then draws the screen. Each dialog is composed after the list and
 * shows while its holder is non-null or true.
 */
package com.welvavo

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

/** Route "pre_dive": the briefing day of the Brief tab. */
@Composable
fun PreDiveRoute(
    preDiveViewModel: PreDiveViewModel,
    aiViewModel: AiViewModel,
    settingsViewModel: SettingsViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    val profile by settingsViewModel.diverProfile.collectAsState()
    val cylinders by settingsViewModel.cylinders.collectAsState()
    // The hydration target needs the diver's weight and height, which the settings hold.
    LaunchedEffect(profile) { applyHydrationProfile(preDiveViewModel, profile) }
    // Cylinders are passed as a separate list so the picker dialog can resolve a chosen id to its
    // name and volume.
    PreDiveScreen(preDiveViewModel, profile, innerPadding, cylinders)
}

@Composable
fun PreDiveScreen(
    viewModel: PreDiveViewModel,
    profile: DiverProfile?,
    innerPadding: PaddingValues,
    cylinders: List<Cylinder> = emptyList(),
) {
    val context = LocalContext.current
    val uiScope = rememberCoroutineScope()
    val day by viewModel.activeBriefing.collectAsState()
    val hydrationUi by viewModel.hydrationUiState.collectAsState()
    val trips by viewModel.trips.collectAsState()
    val o2Results by viewModel.o2ToxicityResults.collectAsState()
    val sitesByDay by viewModel.briefingRecordedSitesByDay.collectAsState()
    val headerWeather by viewModel.headerWeather.collectAsState()
    val headerWeatherLoading by viewModel.headerWeatherLoading.collectAsState()
    val headerWeatherError by viewModel.headerWeatherError.collectAsState()
    val permissionStatus = viewModel.permissionStatus.collectAsState()
    val locationStatus = viewModel.locationStatus.collectAsState()
    val savedSites = viewModel.savedDiveSites.collectAsState()
    // Each dialog below shows while its holder is non-null (or true) and closes when the holder is
    // reset. The holder's value is also the dialog's argument: for example, the cylinder picker
    // stores the dive's list index.
    val pendingSiteChoice = remember { mutableStateOf<PendingDiveSiteChoice?>(null) }
    val showStartNewBriefingConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf<String?>(null) }
    val showTripMenu = remember { mutableStateOf(false) }
    val showCylinderPicker = remember { mutableStateOf<Int?>(null) }
    val coordinatePickerDive = remember { mutableStateOf<BriefingDive?>(null) }
    // Holds the single action waiting on the permission result. A second request made before the
    // result arrives replaces it.
    val afterPermission = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The pending action runs only if permission was granted, and is cleared either way, so a
    // denied request never runs it later.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.setPermissionGranted(granted)
        if (granted) afterPermission.value?.invoke()
        afterPermission.value = null
    }
    // Opens this app's system details page, where a denied permission can be granted by hand.
    // NEW_TASK lets the start work from a context that is not an activity.
    val openSettings = {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
    // Stores the action before launching, so the result callback can find it.
    val requestPermissionThen: (() -> Unit) -> Unit = { action ->
        afterPermission.value = action
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }
    // The view model outlives the tab; trips, sites and the day stored since are read when the screen opens.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // Records the current position and, on success, saves it as a dive site with an empty name.
    val startCoordinateRecording = {
        viewModel.recordLocation(onSuccess = { lat, lon -> viewModel.saveLocationAsDiveSite(lat, lon, "") })
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(innerPadding),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Text("Dive briefing", style = MaterialTheme.typography.titleLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = ShowStartNewBriefingConfirm(showStartNewBriefingConfirm)) { Text("Start new day") }
                // Archiving needs an active day, so the button is disabled when there is none.
                OutlinedButton(onClick = { viewModel.archiveActiveBriefing() }, enabled = day != null) { Text("Archive day") }
            }
        }
        item {
            Box {
                OutlinedButton(onClick = { showTripMenu.value = true }) {
                    // Shows the trip whose id matches the day's tripId. With no day, no trip id or
                    // no matching trip, it falls back to Profile Defaults.
                    Text("Trip: " + (trips.firstOrNull { it.id == day?.tripId }?.name ?: "Profile Defaults"))
                }
                DropdownMenu(expanded = showTripMenu.value, onDismissRequest = HideTripMenu(showTripMenu)) {
                    TripDropdownMenuContent(trips, viewModel, showTripMenu)
                }
            }
        }
        item {
            // Disabled while a weather load is running, so taps cannot start overlapping syncs.
            // Also disabled when there is no day.
            OutlinedButton(onClick = SyncHeaderEnvironment(viewModel), enabled = !headerWeatherLoading && day != null) {
                SyncEnvironmentButtonContent(headerWeatherLoading)
            }
            // Wave height and current are always shown; water and air temperature are appended
            // only when present. An example is "Waves 1.2 m · current 0.35 m/s · water 24.0 °C",
            // using the device locale's decimal separator.
            headerWeather?.let { w ->
                Text(
                    "Waves ${"%.1f".format(w.waveHeightM)} m · current ${"%.2f".format(w.currentVelocityMs)} m/s" +
                        w.waterTemperatureC?.let { " · water ${"%.1f".format(it)} °C" }.orEmpty() +
                        w.airTemperatureC?.let { " · air ${"%.1f".format(it)} °C" }.orEmpty()
                )
            }
            headerWeatherError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        item {
            Card(modifier = Modifier.fillMaxWidth()) {
                // Millilitre counts are divided by 1000.0 to give litres, so 2500 ml becomes 2.5.
                BriefingPlannerContent(
                    hydrationUi = hydrationUi,
                    consumedLiters = hydrationUi.consumedMl / 1000.0,
                    targetLiters = hydrationUi.targetMl / 1000.0,
                    remainingLiters = hydrationUi.remainingMl / 1000.0,
                    expectedLiters = hydrationUi.expectedByNowMl / 1000.0,
                    profile = profile,
                    viewModel = viewModel,
                    alcoholUnitsLast12hText = hydrationUi.alcoholUnitsLast12h.toString(),
                    caffeineServingsLast8hText = hydrationUi.caffeineServingsLast8h.toString(),
                )
            }
        }
        // Keyed by dive id, so each card's remembered text fields stay with their dive. The O2
        // result is matched by list position and is null when the results list is shorter.
        itemsIndexed(day?.dives.orEmpty(), key = { _, d -> d.id }) { i, dive ->
            BriefingDiveCard(
                viewModel, dive, o2Results.getOrNull(i), showCylinderPicker, i,
                RequestSiteLocationAction(
                    permissionStatus.value, openSettings, requestPermissionThen, viewModel, uiScope, dive, pendingSiteChoice,
                ),
            ) { coordinatePickerDive.value = dive }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These bounds keep a day between one and four dives: adding stops at 4 and
                // removing stops at 1. With no day the size counts as 0, so adding is enabled and
                // removing is not.
                OutlinedButton(onClick = { viewModel.addBriefingDive() }, enabled = (day?.dives?.size ?: 0) < 4) { Text("Add dive") }
                OutlinedButton(onClick = { viewModel.removeLastBriefingDive() }, enabled = (day?.dives?.size ?: 0) > 1) { Text("Remove last dive") }
            }
        }
        item { RecordLocationItem(permissionStatus, startCoordinateRecording, openSettings, requestPermissionThen, locationStatus) }
        (locationStatus.value as? LocationStatus.Error)?.let { err ->
            item { Text(err.message, color = MaterialTheme.colorScheme.error) }
        }
        // One item per recorded-site date, keyed by the date's string, so keys stay unique as long
        // as the dates do.
        sitesByDay.forEach { (date, sites) ->
            item(key = date.toString()) { with(BriefingDayItem(date, sites, showDeleteConfirm)) { invoke() } }
        }
    }

    if (showStartNewBriefingConfirm.value) {
        AlertDialog(
            onDismissRequest = HideStartNewBriefingConfirm(showStartNewBriefingConfirm),
            title = { Text("Start a new briefing day?") },
            text = { Text("The current day is archived.") },
            confirmButton = { StartNewBriefingTextButton(viewModel, showStartNewBriefingConfirm) },
            dismissButton = { StartNewBriefingConfirmButton(showStartNewBriefingConfirm) },
        )
    }
    // The holder carries the id of the entry awaiting deletion; null means no dialog.
    showDeleteConfirm.value?.let {
        AlertDialog(
            onDismissRequest = DismissDeleteConfirmAction(showDeleteConfirm),
            title = { Text("Delete this recorded site?") },
            confirmButton = { DeleteBriefingButton(showDeleteConfirm, viewModel) },
            dismissButton = { CancelDeleteConfirmButton(showDeleteConfirm) },
        )
    }
    // The holder stores the dive's list index, not its id, so the dive is looked up again here. If
    // the list has shrunk, dive is null and picking a cylinder only closes the dialog.
    showCylinderPicker.value?.let { index ->
        val dive = day?.dives?.getOrNull(index)
        AlertDialog(
            onDismissRequest = { showCylinderPicker.value = null },
            confirmButton = { TextButton(onClick = { showCylinderPicker.value = null }) { Text("Close") } },
            title = { Text("Cylinder") },
            text = {
                LazyColumn(content = CylinderPickerListContent(cylinders) { id ->
                    val c = cylinders.first { it.id == id }
                    // Copies the cylinder's id, name and volume onto the dive. The volume is
                    // stored as text through toString, so 12.0 becomes "12.0".
                    dive?.let { viewModel.updateBriefingDive(it.id) { d -> d.copy(cylinderId = c.id, cylinderName = c.name, tankCapacityL = c.volumeL.toString()) } }
                    showCylinderPicker.value = null
                })
            },
        )
    }
    // The day's other dives that have both coordinates are offered as picks; the dive being edited
    // is left out. Each pick is flagged when its status is LINKED. day!! is reached only for dives
    // taken from day, so day is non-null there.
    coordinatePickerDive.value?.let { dive ->
        val planned = day?.dives.orEmpty().filter { it.id != dive.id && it.latitude != null && it.longitude != null }
            .map { CoordinatePickerModal.PlannedDivePickerItem(it.id, day!!.id, it, it.status == BriefingDiveStatus.LINKED) }
        // A selection without a site name keeps the dive's current name. The picker closes either
        // way.
        CoordinatePickerModal(planned, savedSites, { sel ->
            viewModel.updateBriefingDive(dive.id, DiveSiteRenamer(sel.siteName ?: dive.siteName, sel.latitude, sel.longitude))
            coordinatePickerDive.value = null
        }) { coordinatePickerDive.value = null }
    }
    // Offered when a recorded position lies near an existing site. Confirm attaches the existing
    // site's name; dismiss forces a separate site under the proposed name. Both buttons close the
    // dialog.
    pendingSiteChoice.value?.let { choice ->
        AlertDialog(
            onDismissRequest = { pendingSiteChoice.value = null },
            title = { Text("Nearby site") },
            text = { Text("\"${choice.existingSite.name}\" is ${choice.distanceM.toInt()} m away. Use it, or save \"${choice.proposedName}\" as a new site?") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.saveOrAttachDiveSiteForBriefingDive(choice.briefingDiveId, choice.latitude, choice.longitude, choice.existingSite.name)
                    pendingSiteChoice.value = null
                }) { Text("Use ${choice.existingSite.name}") }
            },
            dismissButton = {
                TextButton(onClick = {
                    viewModel.saveOrAttachDiveSiteForBriefingDive(
                        choice.briefingDiveId, choice.latitude, choice.longitude, choice.proposedName, forceCreateSeparate = true
                    )
                    pendingSiteChoice.value = null
                }) { Text("Save new site") }
            },
        )
    }
}

@Composable
private fun BriefingDiveCard(
    viewModel: PreDiveViewModel,
    dive: BriefingDive,
    o2: OxygenToxicityEngine.DiveO2Result?,
    showCylinderPicker: MutableState<Int?>,
    index: Int,
    onRecordLocation: () -> Unit,
    onPickCoordinates: () -> Unit,
) {
    // Per-dive holders for the depth and time fields, reset when the card shows another dive.
    // While they are null, the fields show the dive's stored text.
    val maxDepthFieldValue = remember(dive.id) { mutableStateOf<TextFieldValue?>(null) }
    val timeMinFieldValue = remember(dive.id) { mutableStateOf<TextFieldValue?>(null) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Dive ${dive.order} · ${dive.dateLocal} ${dive.startTimeLocal}", style = MaterialTheme.typography.titleSmall)
            if (dive.surfaceIntervalMin.isNotBlank()) Text("Surface interval: ${dive.surfaceIntervalMin} min")
            // When the dive is tied to a site and the text is not blank, typing renames that site.
            // Otherwise only the dive's own siteName changes, so clearing the field never renames
            // the site to blank.
            OutlinedTextField(
                value = dive.siteName,
                onValueChange = { v ->
                    if (dive.siteId != null && v.isNotBlank()) viewModel.renameDiveSite(dive.siteId, v)
                    else viewModel.updateBriefingDive(dive.id) { it.copy(siteName = v) }
                },
                label = { Text("Site") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The value is stored as typed; the HH:mm in the label is not enforced here.
                OutlinedTextField(
                    value = dive.startTimeLocal,
                    onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(startTimeLocal = v) } },
                    label = { Text("Start (HH:mm)") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = maxDepthFieldValue.value ?: TextFieldValue(dive.maxDepthM),
                    onValueChange = MaxDepthFieldChange(viewModel, dive, maxDepthFieldValue),
                    label = { Text("Max depth m") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = timeMinFieldValue.value ?: TextFieldValue(dive.timeMin),
                    onValueChange = TimeMinFieldChange(viewModel, dive, timeMinFieldValue),
                    label = { Text("Time min") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The typed text goes through sanitizeIntegerInput(3) before it is stored on the
                // dive.
                OutlinedTextField(
                    value = dive.o2Percent,
                    onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(o2Percent = v.sanitizeIntegerInput(3)) } },
                    label = { Text("O2 %") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                OutlinedTextField(
                    value = dive.buddy,
                    onValueChange = { v -> viewModel.updateBriefingDive(dive.id, TruncateBuddyString(v)) },
                    label = { Text("Buddy") },
                    singleLine = true,
                    modifier = Modifier.weight(2f),
                )
            }
            // pO2 is shown with two decimals and CNS and OTU with none, as in "pO2 1.40 bar · CNS
            // 12% · OTU 35". The line turns to the error colour when either warning flag is set.
            o2?.let {
                Text(
                    "pO2 ${"%.2f".format(it.po2Bar)} bar · CNS ${"%.0f".format(it.cnsAfterDive)}% · OTU ${"%.0f".format(it.cumulativeOtu)}",
                    color = if (it.po2Warning || it.cnsWarning) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                )
            }
            // Shown only when latitude is set; a missing longitude is printed as 0.0.
            dive.latitude?.let { lat -> Text("Site position: %.5f, %.5f".format(lat, dive.longitude ?: 0.0)) }
            Row {
                TextButton(onClick = onRecordLocation) { Text("Record site location") }
                TextButton(onClick = onPickCoordinates) { Text("Pick site") }
                // Clear site appears when the dive has a site id or a latitude.
                if (dive.siteId != null || dive.latitude != null) {
                    TextButton(onClick = ClearBriefingDiveSite(viewModel, dive)) { Text("Clear site") }
                }
            }
            // Passes this card's index to the picker holder, matching the index-based lookup in
            // the cylinder dialog. A blank cylinder name shows Choose cylinder.
            TextButton(onClick = OpenCylinderPicker(index, showCylinderPicker)) { Text(dive.cylinderName.ifBlank { "Choose cylinder" }) }
        }
    }
}
