/*
 * Holds the screen state for a list of certification records and runs record writes on the IO
 * dispatcher through CertificationStorage. Each write path (upsert, delete, import, append) saves
 * to storage and then calls refresh. refresh reloads the records and reconciles the selection, so
 * the state flow follows what is stored. Imports copy the picked content URIs into app-private
 * files and build file metadata. When an image is among them, on-device OCR prefills the record's
 * fields before the save.
 */
package com.welvavo

import android.app.Application
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Takes the Application because file storage, the content resolver and OCR all need a context.
 * init starts the first load, so the state begins in loading.
 */
class CertificationViewModel(application: Application) : AndroidViewModel(application) {
    private val storage = CertificationStorage(application)
    /**
     * All mutations go through update, so coroutines from separate launches do not overwrite each
     * other's changes to the selection or the error fields.
     */
    private val _uiState = MutableStateFlow(CertificationUiState())

    val uiState: StateFlow<CertificationUiState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // loading is set before the coroutine starts, so observers see it at once. It is cleared
        // only when the reload below finishes.
        _uiState.update { it.copy(loading = true) }
        viewModelScope.launch(Dispatchers.IO) {
            // Deleted rows are dropped first. Sorting by updatedAt with the newest first makes
            // distinctBy keep the latest copy of each id: two live rows with id "a" leave only the
            // one whose updatedAt compares higher.
            val records = storage.getAllIncludingDeleted()
                .filter { !it.isDeleted }
                .sortedByDescending { it.updatedAt }
                .distinctBy { it.id }
            _uiState.update {
                val ids = records.map { record -> record.id }.toSet()
                // Selected ids that are no longer loaded are pruned. Selection mode survives only
                // if it was on and a selected id is still present, so deleting the last selected
                // record ends selection mode.
                val kept = it.selectedIds.intersect(ids)
                it.copy(
                    loading = false,
                    records = records,
                    selectedIds = kept,
                    selectionMode = kept.isNotEmpty() && it.selectionMode
                )
            }
        }
    }

    fun setTab(tab: CertificationDocumentType?) {
        _uiState.update { it.copy(tab = tab) }
    }

    fun setSelectionMode(enabled: Boolean) {
        _uiState.update {
            it.copy(
                selectionMode = enabled,
                selectedIds = if (enabled) it.selectedIds else emptySet()
            )
        }
    }

    fun toggleSelected(id: String) {
        _uiState.update {
            val updated = it.selectedIds.toMutableSet()
            // add returns false when the id is already selected, which makes this a toggle. With
            // {"a"} selected, toggling "a" yields an empty set and switches selection mode off.
            if (!updated.add(id)) {
                updated.remove(id)
            }
            it.copy(
                selectedIds = updated,
                selectionMode = updated.isNotEmpty()
            )
        }
    }

    fun clearSelection() {
        _uiState.update { it.copy(selectionMode = false, selectedIds = emptySet()) }
    }

    fun upsert(record: CertificationRecord) {
        viewModelScope.launch(Dispatchers.IO) {
            // An existing record has its manual-override flag recomputed by comparing it with the
            // stored copy. A new record keeps the flag the caller set. updatedAt is restamped in
            // both cases.
            val existing = storage.getById(record.id)
            val updated = record.copy(
                hasManualOverrides = if (existing != null) {
                    hasUserEdits(existing, record)
                } else {
                    record.hasManualOverrides
                },
                updatedAt = nowUtcIso()
            )
            storage.upsert(updated)
            _uiState.update { it.copy(errorMessage = null) }
            refresh()
        }
    }

    fun deleteRecord(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Soft delete keeps the row in storage; refresh filters it out by isDeleted.
            storage.softDelete(id)
            refresh()
        }
    }

    fun deleteSelected() {
        viewModelScope.launch(Dispatchers.IO) {
            // The ids are read once, when the coroutine runs. Each is soft-deleted in turn before
            // the selection is cleared and the list reloaded.
            val ids = _uiState.value.selectedIds
            ids.forEach { id -> storage.softDelete(id) }
            _uiState.update { it.copy(selectionMode = false, selectedIds = emptySet()) }
            refresh()
        }
    }

    fun importFromUris(documentType: CertificationDocumentType, uris: List<Uri>) {
        if (uris.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val context = getApplication<Application>()
                // The id is generated before any attachment is saved because it names the folder
                // the copies are written into.
                val recordId = UUID.randomUUID().toString()
                // The list index becomes the sort order. URIs that fail to copy are dropped
                // without renumbering, so picking three files where the second fails gives sort
                // orders 0 and 2.
                val meta = uris.mapIndexedNotNull { index, uri ->
                    saveUriAsAttachment(context, recordId, uri, index)
                }
                // return@runCatching leaves only this block, so refresh below still runs after the
                // error is recorded.
                if (meta.isEmpty()) {
                    _uiState.update { it.copy(errorMessage = "No valid files were selected") }
                    return@runCatching
                }

                // The title is the first saved file's name without its last extension:
                // "card.front.jpg" becomes "card.front". A missing name or a bare ".jpg" falls
                // back to "Untitled Document".
                val initialTitle = meta.first().originalFilename
                    ?.substringBeforeLast('.')
                    ?.takeIf { it.isNotBlank() }
                    ?: "Untitled Document"

                // New imports are marked DIRTY. Only SUPPORTING documents get a supporting kind,
                // and it is OTHER.
                val baseRecord = CertificationRecord(
                    id = recordId,
                    syncState = SyncState.DIRTY,
                    documentType = documentType,
                    title = initialTitle,
                    supportingKind = if (documentType == CertificationDocumentType.SUPPORTING) SupportingDocumentKind.OTHER else null,
                    files = meta
                )
                // OCR runs only when an image attachment with a local copy exists
                val imagePath = meta.firstOrNull { it.mimeType.orEmpty().startsWith("image/") }?.localPath
                // The record is marked PENDING before OCR. applyOcr returns it as COMPLETED or
                // FAILED, so only one of those states is saved.
                val withOcr = if (imagePath != null) {
                    applyOcr(
                        baseRecord.copy(
                            ocrStatus = OcrStatus.PENDING,
                            ocrSource = OcrSource.ON_DEVICE
                        ),
                        Uri.fromFile(File(imagePath))
                    )
                } else baseRecord
                storage.upsert(withOcr)
            }.onFailure {
                // Any exception from copying, OCR or storage becomes the error message. Nothing is
                // saved if the failure happens before the upsert.
                _uiState.update { state -> state.copy(errorMessage = it.message ?: "Import failed") }
            }
            refresh()
        }
    }

    fun appendFiles(recordId: String, uris: List<Uri>) {
        if (uris.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // A missing record ends the block silently, with no error message.
                val existing = storage.getById(recordId) ?: return@runCatching
                val context = getApplication<Application>()
                // New files continue the numbering after the existing ones: with two files
                // attached and three picked, the new sort orders are 2, 3 and 4.
                val appended = uris.mapIndexedNotNull { index, uri ->
                    saveUriAsAttachment(
                        context,
                        recordId,
                        uri,
                        existing.files.size + index
                    )
                }
                if (appended.isEmpty()) return@runCatching
                val updated = existing.copy(files = (existing.files + appended).sortedBy { it.sortOrder })
                // OCR runs again on append only when an attachment is an image and the record's
                // OCR is not COMPLETED. Earlier FAILED or PENDING results get another attempt,
                // while completed results are left alone.
                val shouldRunOcr = updated.files.any { it.mimeType.orEmpty().startsWith("image/") } && updated.ocrStatus != OcrStatus.COMPLETED
                val next = if (shouldRunOcr) {
                    // Because the files were just sorted, this takes the image with the lowest
                    // sort order, which may be an earlier attachment rather than a new one.
                    val firstImage = updated.files.firstOrNull { it.mimeType.orEmpty().startsWith("image/") }?.localPath
                    if (firstImage != null) {
                        applyOcr(updated.copy(ocrStatus = OcrStatus.PENDING, ocrSource = OcrSource.ON_DEVICE), Uri.fromFile(File(firstImage)))
                    } else updated
                } else updated
                storage.upsert(next)
            }.onFailure {
                _uiState.update { state -> state.copy(errorMessage = it.message ?: "Failed to attach files") }
            }
            refresh()
        }
    }

    /**
     * Uses only the given list, not the state. Blank optional fields are left out, and records are
     * separated by a dashed line.
     */
    fun buildSummaryText(records: List<CertificationRecord>): String {
        val lines = mutableListOf<String>()
        lines.add("Sentinel Dive Documents")
        records.forEachIndexed { index, record ->
            if (index > 0) lines.add("-----")
            // The enum name is lowercased and then capitalised, so SUPPORTING prints as
            // "Supporting".
            lines.add("Type: ${record.documentType.name.lowercase().replaceFirstChar { c -> c.uppercase() }}")
            lines.add("Title: ${record.title}")
            if (!record.issuerAgency.isNullOrBlank()) lines.add("Agency: ${record.issuerAgency}")
            if (!record.level.isNullOrBlank()) lines.add("Level: ${record.level}")
            if (!record.insuranceProvider.isNullOrBlank()) lines.add("Insurance: ${record.insuranceProvider}")
            if (!record.holderName.isNullOrBlank()) lines.add("Name: ${record.holderName}")
            if (!record.documentNumber.isNullOrBlank()) lines.add("Number: ${record.documentNumber}")
            if (!record.issueDate.isNullOrBlank()) lines.add("Issued: ${record.issueDate}")
            if (!record.expiryDate.isNullOrBlank()) lines.add("Expires: ${record.expiryDate}")
        }
        return lines.joinToString("\n").trim()
    }

    /**
     * Keeps the order of the loaded list. Ids that are selected but not loaded are ignored.
     */
    fun recordsForSelection(): List<CertificationRecord> {
        val state = _uiState.value
        if (state.selectedIds.isEmpty()) return emptyList()
        return state.records.filter { state.selectedIds.contains(it.id) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * Any failure during extraction or mapping returns the record marked FAILED with its fields
     * untouched, so the caller always gets a record back.
     */
    private suspend fun applyOcr(record: CertificationRecord, sourceUri: Uri): CertificationRecord {
        return runCatching {
            val result = CertificationOcr.extract(getApplication<Application>(), sourceUri)
            val fields = result.fields
            val confPass = { field: OcrFieldValue, threshold: Double ->
                field.confidence >= threshold || !(field.confidence < 0.6)
            }

            // A field takes its OCR value only when that entry is present, passes confPass with
            // 0.8 and has a non-null value. Otherwise the record's current value is kept.
            val issuerAgency = fields.filterValues { confPass(it, 0.8) }["issuerAgency"]?.value ?: record.issuerAgency
            val level = fields.filterValues { confPass(it, 0.8) }["level"]?.value ?: record.level
            val insurance = fields.filterValues { confPass(it, 0.8) }["insuranceProvider"]?.value ?: record.insuranceProvider
            val holder = fields.filterValues { confPass(it, 0.8) }["holderName"]?.value ?: record.holderName
            val number = fields.filterValues { confPass(it, 0.8) }["documentNumber"]?.value ?: record.documentNumber

            // Dates use a plain 0.7 confidence cutoff: a date read at 0.75 replaces the stored
            // one, while one read at 0.65 does not.
            val effectiveDate = fields.filterValues { it.confidence >= 0.7 }["effectiveDate"]?.value ?: record.effectiveDate
            val issueDate = fields.filterValues { it.confidence >= 0.7 }["issueDate"]?.value ?: record.issueDate
            val expiryDate = fields.filterValues { it.confidence >= 0.7 }["expiryDate"]?.value ?: record.expiryDate

            // The result also stores the raw text, the document confidence and every extracted
            // field, including fields below the cutoffs that were not copied into the record.
            record.copy(
                issuerAgency = issuerAgency,
                level = level,
                insuranceProvider = insurance,
                holderName = holder,
                documentNumber = number,
                effectiveDate = effectiveDate,
                issueDate = issueDate,
                expiryDate = expiryDate,

                ocrStatus = OcrStatus.COMPLETED,
                ocrSource = OcrSource.ON_DEVICE,
                ocrCompletedAt = nowUtcIso(),
                ocrLanguage = "en",
                ocrRawText = result.rawText,
                ocrConfidence = result.documentConfidence,
                extractedFields = result.fields
            )
        }.getOrElse {
            record.copy(
                ocrStatus = OcrStatus.FAILED,
                ocrSource = OcrSource.ON_DEVICE
            )
        }
    }

    private fun saveUriAsAttachment(
        app: Application,
        recordId: String,
        uri: Uri,
        sortOrder: Int
    ): CertificationFileMeta? {
        // The MIME type comes from the content resolver first, then from the display name's
        // extension, then from the URI text.
        val resolver = app.contentResolver
        val displayName = queryDisplayName(app, uri)
        val provided = resolver.getType(uri)
        val guessedFromName = displayName?.let(::guessMimeFromName)
        val mimeType = provided ?: guessedFromName ?: guessMimeFromUri(uri)
        // PDF is mapped explicitly. Other types use the platform extension table, and unknown or
        // absent types fall back to "bin".
        val extension = when {
            mimeType.equals("application/pdf", ignoreCase = true) -> "pdf"
            !mimeType.isNullOrBlank() -> MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "bin"
            else -> "bin"
        }
        // The display name is kept only as metadata; the stored copy gets its own name below.
        val filename = displayName ?: "${System.currentTimeMillis()}.$extension"

        val userId = UserSession.currentUserId ?: "default"
        // Copies live under the app files directory, grouped by user id (or "default") and by
        // record id. mkdirs creates any missing parent folders.
        val dir = File(app.filesDir, "certifications/$userId/$recordId").apply { mkdirs() }
        // The timestamp plus a random UUID keeps two copies of the same source from colliding.
        val out = File(dir, "${System.currentTimeMillis()}_${UUID.randomUUID()}.$extension")
        return runCatching {
            // A null input stream returns null from the whole function. Any exception during the
            // copy also yields null, so the caller skips that URI.
            resolver.openInputStream(uri)?.use { input ->
                out.outputStream().use { output -> input.copyTo(output) }
            } ?: return null
            CertificationFileMeta(
                localPath = out.absolutePath,
                mimeType = mimeType,
                sizeBytes = out.length().toInt(),
                originalFilename = filename,
                sortOrder = sortOrder,
                updatedAt = nowUtcIso()
            )
        }.getOrNull()
    }

    /**
     * Returns null when the query throws, when the provider has no display-name column, or when
     * the cursor is empty.
     */
    private fun queryDisplayName(app: Application, uri: Uri): String? {
        return runCatching {
            val cursor = app.contentResolver.query(
                uri,
                arrayOf(android.provider.OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )
            cursor?.use {
                val idx = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                if (idx >= 0 && it.moveToFirst()) it.getString(idx) else null
            }
        }.getOrNull()
    }

    private fun guessMimeFromUri(uri: Uri): String? {
        // The extension is lowercased with the root locale before the table lookup.
        val fileName = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName)
    }

    private fun guessMimeFromName(name: String): String? {
        // "scan.JPG" gives "jpg"; a name with no dot yields a blank extension and therefore null.
        val ext = name.substringAfterLast('.', "").lowercase(Locale.ROOT)
        if (ext.isBlank()) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
    }

    // Compares the records with sync metadata and timestamps neutralised
    private fun hasUserEdits(previous: CertificationRecord, edited: CertificationRecord): Boolean {
        // The comparison uses equals, so any other differing field, such as the title, dates or
        // files, counts as an edit. Copies that differ only in syncVersion or updatedAt report no
        // edits.
        val before = previous.copy(externalId = null, syncVersion = 0, syncState = SyncState.CLEAN, updatedAt = "")
        val after = edited.copy(externalId = null, syncVersion = 0, syncState = SyncState.CLEAN, updatedAt = "")
        return before != after
    }
}
