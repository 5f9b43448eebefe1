package com.welvavo

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * A dive is skipped unless both briefing ids are set. Dives sharing the same pair collapse
         * into one ref.
         */
        internal fun linkedBriefingRefs(dives: Iterable<DiveLog>): Set<BriefingLinkRef> =
            dives.asSequence().mapNotNull { dive ->
                val dayId = dive.linkedBriefingDayId
                val diveId = dive.linkedBriefingDiveId
                if (dayId != null && diveId != null) BriefingLinkRef(dayId, diveId) else null
            }.toSet()

        /**
         * Returns false when there is no briefing link. A dive that is new, or newly linked to a
         * different briefing, always refreshes. Otherwise it refreshes only when a snapshot is
         * missing, the planned snapshot is blank or points at another briefing, or datetime,
         * divetime or tripId changed. Edits to any other field keep the existing snapshots.
         */
        internal fun shouldRefreshSnapshots(oldDive: DiveLog?, newDive: DiveLog, briefingLink: BriefingLinkRef?): Boolean {
            val linkRef = briefingLink ?: return false
            if (oldDive == null) return true
            val oldBriefingLinked = oldDive.linkedBriefingDayId == linkRef.briefingDayId &&
                oldDive.linkedBriefingDiveId == linkRef.briefingDiveId
            if (!oldBriefingLinked) return true
            val oldPlanned = oldDive.plannedSnapshot
            val oldPlannedMatches = oldPlanned?.briefingDayId == linkRef.briefingDayId &&
                oldPlanned.briefingDiveId == linkRef.briefingDiveId
            val hasIncompleteSnapshots = oldDive.biometricsSnapshot == null ||
                oldDive.environmentSnapshot == null ||
                oldDive.hydrationSnapshot == null ||
                oldDive.recoveryComplianceSnapshot == null ||
                oldPlanned == null ||
                oldPlanned.capturedAt.isBlank() ||
                !oldPlannedMatches
            val timingFieldsChanged = oldDive.datetime != newDive.datetime ||
                oldDive.divetime != newDive.divetime ||
                oldDive.tripId != newDive.tripId
            return hasIncompleteSnapshots || timingFieldsChanged
        }
    }

    data class DeletionProgress(val current: Int, val total: Int)
    data class BriefingLinkRef(val briefingDayId: String, val briefingDiveId: String)

    private val repository = DiveRepository(application, viewModelScope)

    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())

    private val _selectedDive = MutableStateFlow<DiveLog?>(null)

    // Dives that are not in the trash.
    val dives: StateFlow<List<DiveLog>> = _allDives
        .map { list -> list.filter { it.deletedAt == null } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _importState = MutableStateFlow<ImportUiState>(ImportUiState.Idle)

    fun importFit(uri: Uri) {
        // Loading is set before the coroutine starts, so a second call made while a parse is still
        // running returns at once.
        if (_importState.value is ImportUiState.Loading) return
        _importState.value = ImportUiState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val input = getApplication<Application>().contentResolver.openInputStream(uri)
                    ?: run {
                        _importState.value = ImportUiState.Error("Cannot open file")
                        return@launch
                    }
                val parsed = FitParser.parse(input)
                if (parsed.dives.isEmpty()) {
                    _importState.value = ImportUiState.Error(
                        "No dive data found in this FIT file.\nMake sure it was exported from a dive computer activity."
                    )
                    return@launch
                }
                val existing = _allDives.value
                val newDives = mutableListOf<DiveLog>()
                val conflicts = mutableListOf<DiveConflict>()
                for (d in parsed.dives) {
                    // The existing list includes trashed dives, so a FIT dive matching a trashed
                    // dive also goes to conflict review.
                    val conflict = findImportConflictMatch(d, existing)
                    if (conflict != null) conflicts.add(DiveConflict(d, conflict)) else newDives.add(d)
                }
                if (conflicts.isEmpty()) {
                    _importState.value = ImportUiState.FitPreview(newDives)
                } else {
                    _importState.value = ImportUiState.ConflictReview(
                        newDives = newDives,
                        conflicts = conflicts,
                        healthConnectEnabled = true
                    )
                }
            } catch (e: IllegalArgumentException) {
                // The message from an IllegalArgumentException is shown as is, with a fallback
                // when it has none.
                _importState.value = ImportUiState.Error(e.message ?: "Invalid FIT file")
            } catch (e: Exception) {
                _importState.value = ImportUiState.Error("Failed to parse FIT file: ${e.message}")
            }
        }
    }

    fun confirmFitImport() {
        val state = _importState.value
        // Only a plain preview is saved here. A ConflictReview state is ignored, and the preview
        // is read before the background work starts.
        if (state !is ImportUiState.FitPreview) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                repository.mergeDives("fit_import", state.dives)
                // Renumbering runs after the merge so imported dives take part in the numbering.
                repository.renumberAllDives()
                _allDives.value = repository.loadAllDivesIncludingDeleted()
                _importState.value = ImportUiState.Success(
                    totalDives = state.dives.size, newDives = 0, updatedDives = 0
                )
            } catch (e: Exception) {
                _importState.value = ImportUiState.Error("Failed to save dives: ${e.message}")
            }
        }
    }

    fun addPhotos(uris: List<Uri>) {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val ctx = getApplication<Application>()
            // Slots are counted from the dive captured when the call was made, not from the
            // repository's current record.
            val availableSlots = remainingDiveImageSlots(
                dive.photos,
                dive.diveCenterStamp,
                dive.stampPhotoId
            )
            if (availableSlots <= 0) return@launch
            val newPaths = mutableListOf<String>()
            uris.forEach { uri ->
                if (newPaths.size >= availableSlots) return@forEach
                val p = repository.copyPhotoToStorage(uri, dive.id, ctx)
                if (p != null) newPaths.add(p)
            }
            if (newPaths.isNotEmpty()) {
                val updated = dive.copy(photos = dive.photos + newPaths)
                repository.updateDive(updated)
                _selectedDive.value = updated
                _allDives.value = repository.loadAllDivesIncludingDeleted()
            }
        }
    }

    suspend fun copyPhotosForNewDive(uris: List<Uri>, diveId: String): List<String> = withContext(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        uris.mapNotNull { repository.copyPhotoToStorage(it, diveId, ctx) }
    }

    fun deletePhoto(path: String) {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The file is removed before the record is updated, and the delete result is not
            // checked.
            File(path).delete()
            val updated = dive.copy(photos = dive.photos - path)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun resizeStampInBackground(stampFile: File) {
        viewModelScope.launch(Dispatchers.IO) {
            resizeStampTask(stampFile)
        }
    }

    fun saveDiveCenterStamp(path: String) {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val updated = dive.copy(diveCenterStamp = path)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun deleteDiveCenterStamp() {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            dive.diveCenterStamp?.let { File(it).delete() }
            val updated = dive.copy(diveCenterStamp = null)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun exportSsrf(): Uri? {
        return try {
            val ctx = getApplication<Application>()
            // Trashed dives are left out. Each export overwrites the same file, and any failure
            // returns null.
            val allDives = _allDives.value.filter { it.deletedAt == null }
            val content = SsrfExporter.export(allDives)
            val dir = File(ctx.cacheDir, "exports")
            dir.mkdirs()
            val file = File(dir, "welvavo_export.ssrf")
            file.writeText(content)
            FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        } catch (_: Exception) {
            null
        }
    }
}
