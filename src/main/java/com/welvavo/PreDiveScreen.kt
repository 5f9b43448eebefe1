package com.welvavo

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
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
    // The hydration target needs the diver's weight and height, which the settings hold.
    LaunchedEffect(profile) { preDiveViewModel.setHydrationProfile(profile) }
    PreDiveScreen(preDiveViewModel, profile, innerPadding)
}

@Composable
fun PreDiveScreen(viewModel: PreDiveViewModel, profile: DiverProfile?, innerPadding: PaddingValues) {
    val context = LocalContext.current
    val uiScope = rememberCoroutineScope()
    val day by viewModel.activeBriefing.collectAsState()
    val hydrationUi by viewModel.hydrationUiState.collectAsState()
    val permissionStatus by viewModel.permissionStatus.collectAsState()
    val locationStatus by viewModel.locationStatus.collectAsState()
    val pendingSiteChoice = remember { mutableStateOf<PendingDiveSiteChoice?>(null) }
    val afterPermission = remember { mutableStateOf<(() -> Unit)?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.setPermissionGranted(granted)
        if (granted) afterPermission.value?.invoke()
        afterPermission.value = null
    }
    val openSettings = {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Dive briefing", style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { viewModel.startNewBriefingDay() }) { Text("Start new day") }
            OutlinedButton(onClick = { viewModel.archiveActiveBriefing() }, enabled = day != null) { Text("Archive day") }
        }
        Card(modifier = Modifier.fillMaxWidth()) {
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
        day?.dives.orEmpty().forEach { dive ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Dive ${dive.order} · ${dive.dateLocal} ${dive.startTimeLocal}", style = MaterialTheme.typography.titleSmall)
                    if (dive.surfaceIntervalMin.isNotBlank()) Text("Surface interval: ${dive.surfaceIntervalMin} min")
                    OutlinedTextField(
                        value = dive.siteName,
                        onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(siteName = v) } },
                        label = { Text("Site") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = dive.startTimeLocal,
                            onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(startTimeLocal = v) } },
                            label = { Text("Start (HH:mm)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = dive.maxDepthM,
                            onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(maxDepthM = v) } },
                            label = { Text("Max depth m") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = dive.timeMin,
                            onValueChange = { v -> viewModel.updateBriefingDive(dive.id) { it.copy(timeMin = v) } },
                            label = { Text("Time min") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    dive.latitude?.let { lat -> Text("Site position: %.5f, %.5f".format(lat, dive.longitude ?: 0.0)) }
                    TextButton(
                        onClick = RequestSiteLocationAction(
                            permissionStatus,
                            openSettings,
                            { action ->
                                afterPermission.value = action
                                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                            },
                            viewModel,
                            uiScope,
                            dive,
                            pendingSiteChoice,
                        ),
                    ) { Text("Record site location") }
                }
            }
        }
        (locationStatus as? LocationStatus.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { viewModel.addBriefingDive() }, enabled = (day?.dives?.size ?: 0) < 4) { Text("Add dive") }
            OutlinedButton(onClick = { viewModel.removeLastBriefingDive() }, enabled = (day?.dives?.size ?: 0) > 1) { Text("Remove last dive") }
        }
    }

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
