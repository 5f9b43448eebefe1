/*
 * Shows the certification wallet: tab chips filter the records, buttons import or select them, a
 * list shows each document as a card, and a dialog edits one record. Screen data comes from the
 * view model's uiState. Remembered local states hold the record being edited, the pending image
 * export and the pending camera uri. Each of these is set before an activity launcher starts and
 * is read and cleared in that launcher's result callback. The editor works on a draft copy and
 * hands a strict date formatter and an error state to its save action.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Keys of the fields that OCR filled by a heuristic guess (source "OCR_GUESS"). */
val CertificationRecord.ocrGuessedFields: Set<String>
    get() = extractedFields.filterValues { it.source == "OCR_GUESS" }.keys

/** True when markers are shown and OCR guessed [key] on the draft. */
fun Boolean.isOcrGuessed(draft: MutableState<CertificationRecord>, key: String): Boolean =
    this && key in draft.value.ocrGuessedFields

/** Null for blank text or text the formatter rejects. */
fun parseStrictDate(formatter: DateTimeFormatter, text: String?): LocalDate? {
    // A null or blank text means no date rather than an error.
    if (text.isNullOrBlank()) return null
    // Surrounding spaces are trimmed, and any parse exception becomes null, so with a strict
    // formatter an impossible day or an unpadded month gives null.
    return runCatching { LocalDate.parse(text.trim(), formatter) }.getOrNull()
}

@Composable
fun OcrAwareLabel(baseLabel: String, isOcrGuessed: Boolean) {
    // The suffix marks a value OCR guessed; for example, "Title" becomes "Title · OCR guess".
    Text(if (isOcrGuessed) "$baseLabel · OCR guess" else baseLabel)
}

/**
 * Returns the card body as a ColumnScope composable lambda instead of emitting it, so the caller
 * decides where the lambda is placed.
 */
internal fun CertificationCardContent(
    record: CertificationRecord,
    scope: CoroutineScope,
    exportImageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    snackbarHostState: SnackbarHostState,
    pendingExportDelegate: MutableState<PendingExport?>,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(record.title, style = MaterialTheme.typography.titleMedium)
        // The enum name is shown in sentence case; for example, INSURANCE is shown as "Insurance".
        Text(record.documentType.name.lowercase().replaceFirstChar { it.uppercase() }, style = MaterialTheme.typography.labelMedium)
        // Null fields are skipped, so each present value gets its own line and absent ones leave
        // no gap.
        listOfNotNull(record.issuerAgency, record.level, record.insuranceProvider, record.holderName)
            .forEach { Text(it) }
        record.documentNumber?.let { Text("No. $it") }
        record.issueDate?.let { Text("Issued $it") }
        record.effectiveDate?.let { Text("From $it") }
        record.expiryDate?.let { Text("Expires $it") }
        // Deleted files are left out of the count.
        Text("${record.files.count { !it.isDeleted }} file(s) · OCR ${record.ocrStatus.name.lowercase()}", style = MaterialTheme.typography.bodySmall)
        // The button exports the first file that is not deleted, has a MIME type starting with
        // "image/" and has a local path that exists on disk. A null MIME type counts as empty and
        // never matches, so PDFs are never picked.
        TextButton(onClick = {
            val image = record.files.firstOrNull { !it.isDeleted && it.mimeType.orEmpty().startsWith("image/") }
                ?.localPath?.let(::File)?.takeIf { it.exists() }
            if (image == null) {
                scope.launch { snackbarHostState.showSnackbar("No image to save") }
            } else {
                // The name is the title plus the file's extension, with "jpg" used when the file
                // has no extension; a title "Card" with "scan.png" gives "Card.png".
                val name = "${record.title}.${image.extension.ifBlank { "jpg" }}"
                // The file is stored before launching because the create-document result returns
                // only a uri. The launcher's callback reads this state to know what to copy.
                pendingExportDelegate.value = PendingExport(image, name)
                exportImageLauncher.launch(name)
            }
        }) { Text("Save image") }
    }
}

@Composable
fun CertificationWalletRoute(innerPadding: PaddingValues, navController: NavHostController) {
    val viewModel: CertificationViewModel = viewModel()
    val context = LocalContext.current
    val state = viewModel.uiState.collectAsState()
    val editing = remember { mutableStateOf<CertificationRecord?>(null) }
    val pendingExport = remember { mutableStateOf<PendingExport?>(null) }
    val pendingCameraUri = remember { mutableStateOf<Uri?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // On the All tab the tab is null, so imports are typed as certifications.
    val importType = state.value.tab ?: CertificationDocumentType.CERTIFICATION

    val exportImageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("image/*")) { uri ->
        val pending = pendingExport.value
        // The pending export is cleared before the checks, so a cancelled picker, which returns a
        // null uri, drops it too. The copy then runs on the IO dispatcher.
        pendingExport.value = null
        if (uri != null && pending != null) {
            scope.launch(Dispatchers.IO, block = ExportImageTask(context, pending, uri, snackbarHostState))
        }
    }
    val pickFilesLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        viewModel.importFromUris(importType, uris)
    }
    // Files are appended to the record open in the editor, and the editor is then closed whether
    // or not any files were chosen.
    val appendFilesLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        editing.value?.let { viewModel.appendFiles(it.id, uris) }
        editing.value = null
    }
    // The take-photo action stores the target uri before launching the camera. The photo is
    // imported only when the camera reports that it saved, and the uri is cleared either way.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingCameraUri.value
        pendingCameraUri.value = null
        if (saved && uri != null) viewModel.importFromUris(importType, listOf(uri))
    }

    // Keyed on the message, so each new error is shown once. showSnackbar suspends until the
    // snackbar is gone, and only then is the error cleared, which lets the same text appear again
    // later.
    LaunchedEffect(state.value.errorMessage) {
        state.value.errorMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // A null tab means All and keeps every record.
    val visible = state.value.records.filter { state.value.tab == null || it.documentType == state.value.tab }
    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            TextButton(onClick = { navController.popBackStack() }) { Text("Back") }
            Text("Certifications", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 10.dp).weight(1f))
            TextButton(onClick = ToggleSelectionAction(viewModel, state)) {
                Text(if (state.value.selectionMode) "Cancel" else "Select")
            }
        }
        LazyRow(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            item { FilterChip(selected = state.value.tab == null, onClick = ClearTabAction(viewModel), label = { Text("All") }) }
            CertificationDocumentType.entries.forEach { type ->
                item(key = type.name) {
                    FilterChip(
                        selected = state.value.tab == type,
                        onClick = SetTabAction(viewModel, type),
                        label = { Text(type.name.lowercase().replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
        }
        Row(Modifier.padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (state.value.selectionMode) {
                Button(onClick = ShareDocumentsAction(viewModel, context), enabled = state.value.selectedIds.isNotEmpty()) { Text("Share") }
                Button(onClick = { viewModel.deleteSelected() }, enabled = state.value.selectedIds.isNotEmpty()) { Text("Delete") }
            } else {
                Button(onClick = { pickFilesLauncher.launch(arrayOf("image/*", "application/pdf")) }) { Text("Add files") }
                Button(onClick = TakePhotoAction(context, takePhotoLauncher, pendingCameraUri)) { Text("Take photo") }
            }
        }
        // The spinner shows only while loading with no records at all, so a reload keeps the
        // existing list. The empty text is checked against the filtered list, so a tab with no
        // matching documents says so even when other tabs have some.
        if (state.value.loading && state.value.records.isEmpty()) {
            CircularProgressIndicator(Modifier.padding(16.dp))
        } else if (visible.isEmpty()) {
            Text("No documents yet", modifier = Modifier.padding(16.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = CertificationWalletLazyColumnContent(
                visible, state, viewModel, editing, scope, exportImageLauncher, snackbarHostState, pendingExport,
            ),
        )
        SnackbarHost(snackbarHostState)
    }

    // A non-null editing record opens the dialog. Each dialog action clears it except Add files,
    // whose clearing happens in the append launcher's callback.
    editing.value?.let { record ->
        CertificationEditorDialog(
            record = record,
            onDismiss = { editing.value = null },
            onSave = { viewModel.upsert(it); editing.value = null },
            onDelete = { viewModel.deleteRecord(record.id); editing.value = null },
            onAddFiles = { appendFilesLauncher.launch(arrayOf("image/*", "application/pdf")) },
        )
    }
}

@Composable
private fun CertificationEditorDialog(
    record: CertificationRecord,
    onDismiss: () -> Unit,
    onSave: (CertificationRecord) -> Unit,
    onDelete: () -> Unit,
    onAddFiles: () -> Unit,
) {
    // The draft is keyed on the record id, so it survives recomposition and resets only when
    // another record is edited. Edits stay local until Save hands the draft to onSave.
    val draft = remember(record.id) { mutableStateOf(record) }
    val validationError = remember(record.id) { mutableStateOf<String?>(null) }
    // The uuuu pattern with STRICT resolving rejects impossible days and unpadded fields instead
    // of adjusting them.
    val formatter = remember { DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT) }
    // With markers fixed to true, every label that supports it can show the OCR-guess suffix.
    val markers = true
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = DraftSaveAction(onSave, draft, formatter, validationError)) { Text("Save") } },
        dismissButton = {
            Row {
                TextButton(onClick = onDelete) { Text("Delete") }
                TextButton(onClick = onAddFiles) { Text("Add files") }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
        title = { Text("Edit document") },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                item { LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { documentTypeChips(draft) } }
                // Supporting-kind chips appear only for supporting documents, and changing the
                // type with the chips above re-evaluates this on the next composition.
                if (draft.value.documentType == CertificationDocumentType.SUPPORTING) {
                    item { LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { supportingKindChips(draft) } }
                }
                item {
                    OutlinedTextField(draft.value.title, { draft.value = draft.value.copy(title = it) }, label = { Text("Title") })
                }
                // Insurance records edit the provider, insured name, policy number and start date.
                // Every other type edits the agency, level, holder, document number and issue
                // date. The holder name and the document number are the same record fields under
                // both sets of labels.
                when (draft.value.documentType) {
                    CertificationDocumentType.INSURANCE -> {
                        item { OutlinedTextField(draft.value.insuranceProvider.orEmpty(), DraftInsuranceProviderChange(draft), label = { InsuranceProviderLabel(markers, draft)() }) }
                        item { OutlinedTextField(draft.value.holderName.orEmpty(), DraftInsuredNameChange(draft), label = { InsuredNameLabel(markers, draft)() }) }
                        item { OutlinedTextField(draft.value.documentNumber.orEmpty(), DraftPolicyNumberChange(draft), label = { PolicyNumberLabel(markers, draft)() }) }
                        // Blank input is stored as null, so clearing a field removes the value
                        // instead of keeping an empty string.
                        item { OutlinedTextField(draft.value.effectiveDate.orEmpty(), { draft.value = draft.value.copy(effectiveDate = it.ifBlank { null }) }, label = { Text("Start Date (YYYY-MM-DD)") }) }
                    }
                    else -> {
                        item { OutlinedTextField(draft.value.issuerAgency.orEmpty(), { draft.value = draft.value.copy(issuerAgency = it.ifBlank { null }) }, label = { Text("Agency") }) }
                        item { OutlinedTextField(draft.value.level.orEmpty(), { draft.value = draft.value.copy(level = it.ifBlank { null }) }, label = { OcrLevelLabel(markers, draft)() }) }
                        item { OutlinedTextField(draft.value.holderName.orEmpty(), DraftHolderNameChange(draft), label = { HolderNameLabel(markers, draft)() }) }
                        item { OutlinedTextField(draft.value.documentNumber.orEmpty(), DraftDocumentNumberChange(draft), label = { DocumentNumberLabel(markers, draft)() }) }
                        item { OutlinedTextField(draft.value.issueDate.orEmpty(), DraftIssueDateChange(draft), label = { IssueDateLabel(markers, draft)() }) }
                    }
                }
                // Expiry and notes are shown for every document type.
                item { OutlinedTextField(draft.value.expiryDate.orEmpty(), DraftExpiryDateChange(draft), label = { ExpiryDateLabel(markers, draft)() }) }
                item { OutlinedTextField(draft.value.notes.orEmpty(), DraftNoteChangeHandler(draft), label = { Text("Notes") }) }
                // The message comes from the save action's validation, and the dialog stays open
                // while it shows.
                validationError.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            }
        },
    )
}
