/*
 * Drives dive import from the connected computer in order: listing fills headers and
 * enumerateState, the user toggles selectedHeaderIds, and after downloadSelected the value of
 * downloadState picks the panel, which is progress, Done, Error, Conflicts or, in Idle, the header
 * list. Done starts the interview. Local flags open the biometrics warning and the disconnect
 * dialog. The interview walks sessionDives with a shared index and current dive, which are handed
 * to AdvanceInterview and SaveInterviewAndAdvance.
 */
package com.welvavo

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * The "select" screen: lists the dives on the connected computer (new ones pre-selected), downloads
 * the selected ones, lets the user decide cross-device conflicts, then offers the post-dive
 * interview for each downloaded dive.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiveSelectionScreen(
    viewModel: DiveComputerViewModel,
    interviewViewModel: InterviewViewModel,
    aiViewModel: AiViewModel,
    missingAdjustedFields: List<String>,
    onOpenSettings: () -> Unit,
    onImportComplete: () -> Unit,
    onCancelSelection: () -> Unit,
    paddingValues: PaddingValues,
) {
    val enumerateState by viewModel.enumerateState.collectAsStateWithLifecycle()
    val headers by viewModel.availableHeaders.collectAsStateWithLifecycle()
    val selectedIds by viewModel.selectedHeaderIds.collectAsStateWithLifecycle()
    val downloadState by viewModel.downloadState.collectAsStateWithLifecycle()
    // Kept as a State, not delegated, because the interview actions receive the State itself
    // rather than a snapshot of the list.
    val sessionDives = viewModel.sessionDives.collectAsStateWithLifecycle()
    val showBiometricsImportWarning = remember { mutableStateOf(false) }
    val showCancelDialog = remember { mutableStateOf(false) }
    // Position and dive of the interview; while interviewDive is null, no sheet is shown.
    val interviewDiveIdx = remember { mutableStateOf(0) }
    val interviewDive = remember { mutableStateOf<DiveLog?>(null) }

    // After the dashboard's quick check the new dives are already listed; otherwise list them now.
    LaunchedEffect(Unit) { if (viewModel.enumerateState.value !is EnumerateState.Ready) viewModel.enumerateHeaders() }
    // Once the download is stored, the interview opens on the first downloaded dive.
    LaunchedEffect(downloadState is DownloadState.Done) {
        // The key is a Boolean, so the effect restarts only when Done starts or stops holding;
        // this check skips the run at first composition and the run on leaving Done.
        if (downloadState is DownloadState.Done) {
            interviewDiveIdx.value = 0
            // With no session dives this is null, and no interview sheet opens.
            interviewDive.value = sessionDives.value.firstOrNull()
        }
    }
    // System back opens the disconnect dialog instead of leaving the screen.
    BackHandler { showCancelDialog.value = true }

    Column(Modifier.fillMaxSize().padding(paddingValues).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Captured as ds so that each branch can read the fields of its state through a smart
        // cast.
        when (val ds = downloadState) {
            is DownloadState.InProgress -> {
                CircularProgressIndicator()
                Text("Downloading… ${ds.count} dive(s)")
            }
            is DownloadState.Done -> {
                Text("${ds.count} dive(s) stored in your logbook.", style = MaterialTheme.typography.titleMedium)
                Button(onClick = onImportComplete) { Text("Done") }
            }
            is DownloadState.Error -> {
                Text("Download failed: ${ds.message}", color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = { showCancelDialog.value = true }) { Text("Back") }
            }
            is DownloadState.Conflicts -> {
                // For example, 5 downloaded, 1 merged and 2 conflicts read "5 stored, 1 merged; 2
                // dive(s) already stored from another device:".
                Text("${ds.downloaded} stored, ${ds.autoMerged} merged; ${ds.conflicts.size} dive(s) already stored from another device:",
                    style = MaterialTheme.typography.titleSmall)
                val items = ds.conflicts
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The key lambda joins position and incoming id, so index 2 gives "2:"
                    // followed by that dive's id; each row receives ds.isResolving and
                    // decideConflict.
                    items(items.size, key = ConflictItemKey({ i, c -> "$i:${c.incoming.id}" }, items),
                        contentType = ConflictItemContentType(items)) { i ->
                        ConflictItemContent(items, ds, ds.isResolving, viewModel::decideConflict)(this, i)
                    }
                }
                // Disabled while ds.isResolving holds, the same flag that each conflict row
                // receives.
                Button(onClick = { viewModel.resolveConflicts() }, enabled = !ds.isResolving, modifier = Modifier.fillMaxWidth()) {
                    Text("Apply decisions")
                }
            }
            DownloadState.Idle -> {
                when (val es = enumerateState) {
                    // Idle and InProgress share the spinner, which shows how many headers the list
                    // holds so far.
                    EnumerateState.Idle, EnumerateState.InProgress -> {
                        CircularProgressIndicator()
                        Text("Reading dive list… ${headers.size} found")
                    }
                    is EnumerateState.Error -> Text("Could not read the dive list: ${es.message}", color = MaterialTheme.colorScheme.error)
                    is EnumerateState.Ready -> Text("${es.count} dive(s) on the computer, ${headers.count { it.isNew }} new")
                }
                // Requests the listing with fullImport = true; the listing started on entry leaves
                // that argument at its default.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = { viewModel.enumerateHeaders(fullImport = true) }) { Text("Show all dives") }
                }
                // Each row reads its selection from selectedIds and toggles through
                // ToggleHeaderAction, which wraps viewModel::toggleHeader.
                val content = DiveHeaderItemContent(headers, selectedIds) { h -> ToggleHeaderAction(viewModel::toggleHeader, h)() }
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Row keys come from SelectionItemKey with HeaderIdSelector, and every row
                    // shares the content type "header".
                    items(headers.size, key = SelectionItemKey(HeaderIdSelector, headers), contentType = SelectionItemContentType({ "header" }, headers)) { index -> with(content) { invoke(index) } }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { showCancelDialog.value = true }) { Text("Cancel") }
                    // Enabled only with at least one selected id and a Ready listing; if
                    // missingAdjustedFields is not empty, the biometrics warning opens instead of
                    // the download.
                    Button(
                        onClick = {
                            if (missingAdjustedFields.isEmpty()) viewModel.downloadSelected()
                            else showBiometricsImportWarning.value = true
                        },
                        enabled = selectedIds.isNotEmpty() && enumerateState is EnumerateState.Ready,
                    ) { Text("Download ${selectedIds.size}") }
                }
            }
        }
    }

    // The text lists each missing field, so two fields read "Adjusted GF needs: a, b"; Settings
    // closes the dialog before it calls onOpenSettings.
    if (showBiometricsImportWarning.value) {
        AlertDialog(
            onDismissRequest = { showBiometricsImportWarning.value = false },
            title = { Text("Profile incomplete") },
            text = { Text("Adjusted GF needs: " + missingAdjustedFields.joinToString(", ")) },
            confirmButton = { TextButton(onClick = DismissWarningAndDownload(viewModel, showBiometricsImportWarning)) { Text("Download anyway") } },
            dismissButton = { TextButton(onClick = { showBiometricsImportWarning.value = false; onOpenSettings() }) { Text("Settings") } },
        )
    }
    // Tapping outside and Stay share DismissCancelDialog; Disconnect goes through CancelAndBack
    // with the same flag and onCancelSelection.
    if (showCancelDialog.value) {
        AlertDialog(
            onDismissRequest = DismissCancelDialog(showCancelDialog),
            title = { Text("Stop and disconnect?") },
            confirmButton = { TextButton(onClick = CancelAndBack(viewModel, onCancelSelection, showCancelDialog)) { Text("Disconnect") } },
            dismissButton = { TextButton(onClick = DismissCancelDialog(showCancelDialog)) { Text("Stay") } },
        )
    }

    // Post-dive interview, one downloaded dive after the other; skipping moves on without saving.
    val dive = interviewDive.value
    // Dismissing the sheet and the sheet's own onDismiss both call AdvanceInterview with the
    // shared index and dive; onSave goes through SaveInterviewAndAdvance, which also gets the
    // interview view model.
    if (dive != null) {
        ModalBottomSheet(onDismissRequest = AdvanceInterview(sessionDives, interviewDiveIdx, interviewDive)) {
            // The label repeats the card's date trimming to YYYY-MM-DD HH:MM and appends the
            // formatted max depth.
            PostDiveInterviewSheet(
                initialInterview = null,
                diveId = dive.id,
                diveLabel = "${dive.datetime.replace('T', ' ').take(16)} · ${formatDepth(dive.maxDepth)}",
                session = dive,
                aiViewModel = aiViewModel,
                onSave = SaveInterviewAndAdvance(interviewViewModel, sessionDives, interviewDiveIdx, interviewDive),
                onDismiss = AdvanceInterview(sessionDives, interviewDiveIdx, interviewDive),
            )
        }
    }
}
