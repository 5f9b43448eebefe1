/*
 * Shows the dive detail screen for the dive selected in MyDivesViewModel, or a blank manual dive
 * when none is selected. Field edits go into a local copy held in edit, and only Save hands that
 * copy to the view model. Photos and the dive centre stamp are written through the view model at
 * once, and their fields are then merged back into the copy. Dialogs and pickers are driven by
 * boolean states. Activity result launchers keep the camera URI or the export file in state
 * between launch and result.
 */
package com.welvavo

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.time.LocalDateTime
import java.util.UUID

/** Route "dive_detail": the selected dive, or a new manual dive when nothing is selected. */
@Composable
fun DiveDetailRoute(
    myDivesViewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    interviewViewModel: InterviewViewModel,
    aiViewModel: AiViewModel,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    navController: NavHostController,
) {
    // The back action pops the back stack. An equipment click opens the settings equipment route
    // as single top, so tapping the same item twice does not stack a duplicate.
    DiveDetailScreen(
        myDivesViewModel,
        settingsViewModel,
        interviewViewModel,
        aiViewModel,
        onBack = DiveDetailBackNavigator(navController),
        onAskAi = AskAiAboutDiveNavigator(aiViewModel, navController),
        onEquipmentClick = DiveDetailEquipmentNavigator(navController),
        notificationViewModel = notificationViewModel,
        innerPadding = innerPadding,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiveDetailScreen(
    myDivesViewModel: MyDivesViewModel,
    settingsViewModel: SettingsViewModel,
    interviewViewModel: InterviewViewModel,
    aiViewModel: AiViewModel,
    onBack: () -> Unit,
    onAskAi: (DiveLog) -> Unit,
    onEquipmentClick: (String) -> Unit,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val selected by myDivesViewModel.selectedDive.collectAsState()
    val isNew = selected == null
    // The copy is rebuilt only when a different dive id is selected. A new dive keeps its random
    // id and its start time, cut to whole seconds, across recompositions. Changes to the selected
    // dive under the same id do not reset unsaved edits.
    val edit = remember(selected?.id) {
        mutableStateOf(selected ?: DiveLog(id = UUID.randomUUID().toString(), datetime = LocalDateTime.now().withNano(0).toString()))
    }
    // Photos and stamp are stored by the view model at once; the edit copy takes them over.
    LaunchedEffect(selected?.photos, selected?.diveCenterStamp, selected?.stampPhotoId) {
        // Only the photo and stamp fields are overwritten, so text typed into other fields
        // survives a photo upload.
        selected?.let { edit.value = edit.value.copy(photos = it.photos, photoMetas = it.photoMetas, diveCenterStamp = it.diveCenterStamp, stampPhotoId = it.stampPhotoId) }
    }
    val dive = edit.value
    // The typed text is kept apart from the numeric field, so partial input such as "12." or an
    // empty box stays visible. Both text states are reset when another dive is selected.
    val maxDepthText = remember(selected?.id) { mutableStateOf(dive.maxDepth.toString()) }
    val avgDepthText = remember(selected?.id) { mutableStateOf(dive.avgDepth?.toString() ?: "") }
    val snackbarHostState = remember { SnackbarHostState() }
    val showSacInfo = remember { mutableStateOf(false) }
    val showRiskInfo = remember { mutableStateOf(false) }
    val showBuddyPicker = remember { mutableStateOf(false) }
    val showEquipmentPicker = remember { mutableStateOf(false) }
    val showRecomputeConfirm = remember { mutableStateOf(false) }
    val recomputeMode = remember { mutableStateOf(AdjustedGfRecomputeMode.BIOMETRICS_ONLY) }
    val showNotifications = remember { mutableStateOf(false) }
    // Holds the target URI from launching the camera until its result arrives; it is cleared on
    // success and on cancel.
    val pendingCameraUri = remember { mutableStateOf<Uri?>(null) }
    // Holds the file to export from tapping Save image until the document picker returns.
    val pendingExport = remember { mutableStateOf<PendingExport?>(null) }

    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) myDivesViewModel.addPhotos(uris)
    }
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = pendingCameraUri.value
        if (ok && uri != null) myDivesViewModel.addPhotos(listOf(uri))
        pendingCameraUri.value = null
    }
    val pickStamp = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val current = selected
        if (uri != null && current != null) {
            scope.launch(Dispatchers.IO) {
                val path = myDivesViewModel.repository.copyPhotoToStorage(uri, current.id, context) ?: return@launch
                resizeStampInBackground(File(path))
                saveDiveCenterStamp(current, path, myDivesViewModel)
            }
        }
    }
    val exportImage = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/jpeg")) { uri ->
        val pending = pendingExport.value
        if (uri != null && pending != null) {
            // The export runs on IO inside this scope, so it is cancelled if the screen leaves
            // composition. The pending file is cleared whether or not a destination was chosen.
            scope.launch(Dispatchers.IO) { ExportImageTask(context, pending, uri, snackbarHostState)(this) }
        }
        pendingExport.value = null
    }

    Scaffold(
        modifier = Modifier.padding(innerPadding),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = { Text(if (isNew) "New dive" else dive.diveSite ?: "Dive") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                },
                actions = {
                    if (!isNew) TextButton(onClick = { onAskAi(dive) }) { Text("Ask AI") }
                    TextButton(onClick = {
                        val saving = myDivesViewModel.saveDive(dive)
                        // After a save the screen shows the saved dive (with its SAC).
                        if (isNew) onBack() else scope.launch { saving.join(); myDivesViewModel.selectedDive.value?.let { edit.value = it } }
                    }) { Text("Save") }
                    NotificationBadgeIconButton(notificationViewModel) { showNotifications.value = true }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            DiveProfileChart(
                samples = dive.samples,
                gasMixes = dive.gasMixes,
                events = dive.events,
                gfLow = dive.gfLow,
                gfHigh = dive.gfHigh,
                modifier = Modifier.fillMaxWidth().height(220.dp),
            )
            OutlinedTextField(dive.diveSite ?: "", { edit.value = edit.value.copy(diveSite = it) }, label = { Text("Dive site") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(dive.datetime, { edit.value = edit.value.copy(datetime = it) }, label = { Text("Date and time") }, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Unparsable max depth text leaves the last valid depth in the dive; for example,
                // "1a" keeps 12.0. Avg depth is different: unparsable text clears it to null.
                OutlinedTextField(maxDepthText.value, { v -> maxDepthText.value = v; v.toDoubleOrNull()?.let { edit.value = edit.value.copy(maxDepth = it) } }, label = { Text("Max depth (m)") }, modifier = Modifier.weight(1f))
                OutlinedTextField(avgDepthText.value, { avgDepthText.value = it; edit.value = edit.value.copy(avgDepth = it.toDoubleOrNull()) }, label = { Text("Avg depth (m)") }, modifier = Modifier.weight(1f))
                // Dive time is stored in seconds and shown in whole minutes by integer division:
                // 2730 s shows 45, and typing 46 stores 2760 s. Input that is not a whole number
                // is ignored, and the box then shows the stored value again.
                OutlinedTextField((dive.divetime / 60).toString(), { v -> v.toIntOrNull()?.let { edit.value = edit.value.copy(divetime = it * 60) } }, label = { Text("Time (min)") }, modifier = Modifier.weight(1f))
            }
            OutlinedTextField(dive.buddy ?: "", { edit.value = edit.value.copy(buddy = it) }, label = { Text("Buddy") }, modifier = Modifier.fillMaxWidth())
            TextButton(onClick = OpenBuddyPicker(showBuddyPicker)) { Text("Pick buddies") }
            OutlinedTextField(dive.notes ?: "", { edit.value = edit.value.copy(notes = it) }, label = { Text("Notes") }, modifier = Modifier.fillMaxWidth())

            Text("Gases")
            // Each gas is edited through its index; the editor writes its changes back into edit
            // at that position.
            dive.gasMixes.forEachIndexed { i, mix ->
                GasMixEditor(edit, i, mix)
            }
            // Appends a gas with GasMix defaults; its editor starts from those values.
            TextButton(onClick = { edit.value = edit.value.copy(gasMixes = edit.value.gasMixes + GasMix()) }) { Text("Add gas") }

            Row {
                // The SAC value is formatted to one decimal in the default locale, so 14.27 shows
                // "14.3 L/min". A dive without a SAC value shows a dash.
                Text("SAC: " + (dive.sacLMin?.let { "%.1f L/min".format(it) } ?: "—"))
                TextButton(onClick = OpenSacInfo(showSacInfo)) { Text("?") }
            }
            if (!isNew) {
                // The surface GF is rounded to a whole number (82.6 shows "83"), and the context
                // text, when present, follows in parentheses.
                Text("Adjusted GF: " + (dive.gfHighSurface?.let { "%.0f".format(it) } ?: "—") + (dive.adjustedGfContext?.let { " ($it)" } ?: ""))
                TextButton(onClick = { showRecomputeConfirm.value = true }) { Text("Recompute adjusted GF") }
                TextButton(onClick = { showRiskInfo.value = true }) { Text("Surface risk") }
            }

            if (dive.samples.isNotEmpty()) {
                // Only the first five samples are summarised, each through
                // DiveSampleSummaryFormatter.
                Text("Samples: " + dive.samples.take(5).joinToString("; ", transform = DiveSampleSummaryFormatter))
            }

            dive.equipmentIds.forEach { id ->
                TextButton(onClick = { onEquipmentClick(id) }) { Text("Equipment $id") }
            }
            TextButton(onClick = { showEquipmentPicker.value = true }) { Text("Pick equipment") }

            // Photos and the stamp need a saved dive, because their actions act on the view
            // model's selected dive rather than on the local copy.
            if (!isNew) {
                Text("Photos")
                dive.photos.forEach { path ->
                    Row {
                        Text(File(path).name, modifier = Modifier.weight(1f))
                        TextButton(onClick = {
                            pendingExport.value = PendingExport(File(path), File(path).name)
                            exportImage.launch(File(path).name)
                        }) { Text("Save image") }
                        TextButton(onClick = {
                            scope.launch(Dispatchers.IO) { myDivesViewModel.selectedDive.value?.let { myDivesViewModel.deletePhotoFile(path, it) } }
                        }) { Text("Delete") }
                    }
                }
                Row {
                    TextButton(onClick = {
                        pickPhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }) { Text("Add photos") }
                    TextButton(onClick = TakePhotoAction(context, takePhoto, pendingCameraUri)) { Text("Take photo") }
                }
                Text("Dive centre stamp: " + (dive.diveCenterStamp?.let { File(it).name } ?: "none"))
                Row {
                    TextButton(onClick = {
                        pickStamp.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    }) { Text("Set stamp") }
                    // Delete stamp is offered when either a stamp path or a stamp photo id is set.
                    if (dive.diveCenterStamp != null || dive.stampPhotoId != null) {
                        TextButton(onClick = {
                            scope.launch(Dispatchers.IO) { myDivesViewModel.selectedDive.value?.let { DeleteDiveCenterStampAction(it, myDivesViewModel)() } }
                        }) { Text("Delete stamp") }
                    }
                }
            }
        }
    }

    if (showSacInfo.value) {
        AlertDialog(
            onDismissRequest = { showSacInfo.value = false },
            title = { Text("SAC") },
            text = { Text("Surface air consumption from the first gas: cylinder size, start and end pressure, average depth and dive time.") },
            confirmButton = { TextButton(onClick = { showSacInfo.value = false }) { Text("OK") } },
        )
    }

    if (showBuddyPicker.value) {
        BuddyPickerDialog(dive.buddy, showBuddyPicker) {
            // A blank buddy choice is stored as null rather than as an empty string.
            edit.value = edit.value.copy(buddy = it.ifBlank { null })
            showBuddyPicker.value = false
        }
    }
    if (showEquipmentPicker.value) {
        EquipmentPickerDialog(dive.equipmentIds, dive.suit, showEquipmentPicker) { ids, suit ->
            edit.value = edit.value.copy(equipmentIds = ids, suit = suit?.ifBlank { null })
            showEquipmentPicker.value = false
        }
    }
    if (showRiskInfo.value) {
        // The risk is recomputed only when the edited dive changes, using the diver profile and
        // risk settings read from storage at that time. A null result passes null for every value.
        val risk = remember(dive) {
            SurfaceRiskEngine.compute(dive, DiverProfileStorage(context).get(), settings = RiskFactorSettingsStorage(context).get())
        }
        RiskInfoTooltip(risk?.surfaceGf, risk?.personalizedRisk, risk?.penalties) { showRiskInfo.value = false }
    }

    if (showRecomputeConfirm.value) {
        AlertDialog(
            onDismissRequest = CloseRecomputeConfirm(showRecomputeConfirm),
            title = { Text("Recompute adjusted GF") },
            text = {
                Column {
                    Row {
                        // The radio buttons only change the mode. The chosen mode is passed to
                        // RecomputeDive together with the view model, the current copy and the
                        // dialog flag.
                        RadioButton(recomputeMode.value == AdjustedGfRecomputeMode.BIOMETRICS_ONLY, onClick = SetBiometricsOnlyA(recomputeMode))
                        Text("Biometrics only")
                    }
                    Row {
                        RadioButton(recomputeMode.value == AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS, onClick = SetSnapshotFactorsA(recomputeMode))
                        Text("Include snapshot factors")
                    }
                }
            },
            confirmButton = { TextButton(onClick = RecomputeDive(myDivesViewModel, dive, recomputeMode, showRecomputeConfirm)) { Text("Recompute") } },
            dismissButton = { TextButton(onClick = CloseRecomputeConfirm(showRecomputeConfirm)) { Text("Cancel") } },
        )
    }

    if (showNotifications.value) {
        // Equipment clicks from the notifications go through MyDivesEquipmentClick with the
        // notification flag; dismissal goes through MyDivesDismissNotifications.
        NotificationDialog(notificationViewModel, MyDivesEquipmentClick(onEquipmentClick, showNotifications),
            MyDivesDismissNotifications(showNotifications))
    }
}

/** One gas: O2 %, N2, MOD and ppO2, each through its editor. */
@Composable
private fun GasMixEditor(edit: androidx.compose.runtime.MutableState<DiveLog>, i: Int, mix: GasMix) {
    // The O2 fraction is shown as a whole percent by truncation: 0.5 shows 50, and 0.329 shows 32.
    // Each text state is remembered under the gas index, so every gas row keeps its own typed
    // text.
    val o2Text = remember(i) { mutableStateOf((mix.oxygen * 100).toInt().toString()) }
    val n2Text = remember(i) { mutableStateOf(mix.n2?.toString() ?: "") }
    val modText = remember(i) { mutableStateOf(mix.mod?.toString() ?: "") }
    val ppO2Text = remember(i) { mutableStateOf(mix.ppO2?.toString() ?: "") }
    val cylinderText = remember(i) { mutableStateOf(mix.cylinderSize?.toString() ?: "") }
    val startText = remember(i) { mutableStateOf(mix.startPressure?.toString() ?: "") }
    val endText = remember(i) { mutableStateOf(mix.endPressure?.toString() ?: "") }
    Column {
        // The label is built from the typed O2 text, not from the stored fraction, so it follows
        // the box as the user types.
        O2Label("Gas ${i + 1}: O2 ${o2Text.value}%")()
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(o2Text.value, O2PercentEdit(o2Text, edit, i), label = { Text("O2 %") }, modifier = Modifier.weight(1f))
            // Each box stores the raw text first and then applies the edit for gas i, so text that
            // cannot be used still stays on screen.
            OutlinedTextField(n2Text.value, { n2Text.value = it; N2Edit(edit, i)(it) }, label = { Text("N2") }, modifier = Modifier.weight(1f))
            OutlinedTextField(modText.value, { modText.value = it; ModEdit(edit, i)(it) }, label = { Text("MOD") }, modifier = Modifier.weight(1f))
            OutlinedTextField(ppO2Text.value, { ppO2Text.value = it; PpO2Edit(edit, i)(it) }, label = { Text("ppO2") }, modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each edit copies the gas list and replaces only entry i. Text that cannot be parsed
            // stores null. Cylinder size and the start and end pressures are the values the SAC
            // explanation names.
            OutlinedTextField(cylinderText.value, { v -> cylinderText.value = v; edit.value = edit.value.copy(gasMixes = edit.value.gasMixes.toMutableList().also { it[i] = it[i].copy(cylinderSize = v.toDoubleOrNull()) }) }, label = { Text("Cylinder (L)") }, modifier = Modifier.weight(1f))
            OutlinedTextField(startText.value, { v -> startText.value = v; edit.value = edit.value.copy(gasMixes = edit.value.gasMixes.toMutableList().also { it[i] = it[i].copy(startPressure = v.toDoubleOrNull()) }) }, label = { Text("Start bar") }, modifier = Modifier.weight(1f))
            OutlinedTextField(endText.value, { v -> endText.value = v; edit.value = edit.value.copy(gasMixes = edit.value.gasMixes.toMutableList().also { it[i] = it[i].copy(endPressure = v.toDoubleOrNull()) }) }, label = { Text("End bar") }, modifier = Modifier.weight(1f))
        }
    }
}
