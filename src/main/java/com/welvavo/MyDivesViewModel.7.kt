package com.welvavo

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DiveRepository = DiveRepository(application)
    private val tripStorage = TripStorage(application)

    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())

    private val _syncState = MutableStateFlow<SyncUiState>(SyncUiState.Idle)

    private val _trips = MutableStateFlow<List<DiveTrip>>(emptyList())

    private val _importState = MutableStateFlow<ImportUiState>(ImportUiState.Idle)
    val importState: StateFlow<ImportUiState> = _importState

    fun importSsrf(uri: Uri) {
        // Ignore re-triggers while a file is already being parsed.
        if (_importState.value is ImportUiState.Loading) return
        // Set before launching so that a second call made before the coroutine starts already sees
        // Loading and returns.
        _importState.value = ImportUiState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val stream = getApplication<Application>().contentResolver.openInputStream(uri)
                if (stream == null) {
                    _importState.value = ImportUiState.Error("Cannot open file")
                    return@launch
                }

                val parsed = SsrfParser.parse(stream)
                val importedDives = parsed.dives
                val importedGroups = parsed.tripGroups

                // Conflicts are checked against the in-memory _allDives snapshot, not the
                // repository, so only dives already loaded into it can conflict.
                val existing = _allDives.value
                val clean          = mutableListOf<DiveLog>()
                val conflictList   = mutableListOf<DiveConflict>()

                for (newDive in importedDives) {
                    val match = findImportConflictMatch(newDive, existing)
                    if (match != null) conflictList.add(DiveConflict(newDive, match))
                    else clean.add(newDive)
                }

                if (conflictList.isNotEmpty()) {
                    // Hand off to the review screen. Nothing is written to the log
                    // until confirmImport() is called from the user's decisions.
                    _importState.value = ImportUiState.ConflictReview(
                        clean = clean,
                        conflicts = conflictList,
                        tripGroups = importedGroups,
                    )
                } else {
                    // Clean import path — no review needed.
                    if (clean.isNotEmpty()) {
                        repository.mergeDives("ssrf_import", clean)
                        repository.renumberAllDives()
                        _allDives.value = repository.loadAllDivesIncludingDeleted()
                    }
                    // Runs even when no dives were merged. importTrips links a group's dives only
                    // if they already exist in the repository, so previously imported dives can
                    // still be attached.
                    importTrips(importedGroups, emptyMap(), emptySet())
                    _importState.value = ImportUiState.Success(clean.size, 0, 0)
                }
            } catch (e: Exception) {
                _importState.value = ImportUiState.Error(e.message ?: "Failed to parse file")
            }
        }
    }

    /** Update a single conflict's decision (called from ConflictReviewScreen). */
    fun setConflictDecision(index: Int, decision: ConflictDecision) {
        val current = _importState.value as? ImportUiState.ConflictReview ?: return
        // Decisions are keyed by position in conflicts, so an index means nothing outside this
        // review state.
        val updated = current.decisions.toMutableMap().also { it[index] = decision }
        _importState.value = current.copy(decisions = updated)
    }

    /** Bulk-apply the same decision to every conflict. */
    fun setAllConflictDecisions(decision: ConflictDecision) {
        val current = _importState.value as? ImportUiState.ConflictReview ?: return
        // Replaces the whole map, so every conflict index from 0 to size-1 gets the same decision.
        val updated = current.conflicts.indices.associateWith { decision }
        _importState.value = current.copy(decisions = updated)
    }

    /**
     * Commit the import using the user's per-conflict decisions.
     *
     * No-op if the current state is not ConflictReview or if the import is
     * already being applied.
     */
    fun confirmImport() {
        val review = _importState.value as? ImportUiState.ConflictReview ?: return
        if (review.isApplying) return  // Already confirming
        // Marked as applying before the coroutine starts, so a repeated confirm returns at the
        // isApplying check.
        _importState.value = review.copy(isApplying = true)
        viewModelScope.launch(Dispatchers.IO) {
            applyImportWork(review, this)
        }
    }

    private suspend fun importTrips(
        tripGroups: List<SsrfParser.TripGroup>,
        idRemap: Map<String, String>,
        skippedIds: Set<String>,
    ) {
        if (tripGroups.isEmpty()) return
        val importedDiveIds = repository.loadAllDives().map { it.id }.toSet()
        val existingTrips = tripStorage.getAll()
        for (group in tripGroups) {
            // Skipped ids are checked against the file's raw ids before remapping. Only ids
            // present after remapping are linked.
            val referencedIds = group.diveIds
                .filter { it !in skippedIds }
                .map { dive -> idRemap[dive] ?: dive }
                .filter { it in importedDiveIds }
                .toSet()
            // A group with no surviving dives creates no trip.
            if (referencedIds.isEmpty()) continue
            val trip = group.trip
            // An existing trip with the same name and startDate is reused, so re-importing a file
            // does not add a duplicate trip.
            val existingTrip = existingTrips.firstOrNull {
                it.name == trip.name && it.startDate == trip.startDate
            }
            val tripId = existingTrip?.id ?: run {
                tripStorage.add(trip)
                trip.id
            }
            // Link each referenced dive to the trip.
            for (diveId in referencedIds) {
                // Reloads on each id so the copy reflects the latest stored row. Ids no longer
                // present are skipped.
                val dive = repository.loadAllDives().firstOrNull { it.id == diveId } ?: continue
                repository.updateDive(dive.copy(tripId = tripId))
            }
        }
        _allDives.value = repository.loadAllDivesIncludingDeleted()
        _trips.value = tripStorage.getAll()
    }

    /**
     * Match imported SSRF rows to an existing dive by id, external id or
     * normalized datetime.
     */
    private fun findImportConflictMatch(incoming: DiveLog, existing: List<DiveLog>): DiveLog? {
        val incomingId         = incoming.id.trim()
        val incomingExternalId = incoming.externalId?.trim().orEmpty()
        val incomingDateTime   = normalizeDateTimeForMatch(incoming.datetime)

        return existing.firstOrNull { old ->
            // Only rows that block re-import can conflict.
            if (!old.blocksImportReimport()) return@firstOrNull false

            val oldId         = old.id.trim()
            val oldExternalId = old.externalId?.trim().orEmpty()
            val oldDateTime   = normalizeDateTimeForMatch(old.datetime)

            // Blank ids are excluded so two dives without ids never match. Each incoming id is
            // compared against both the old id and the old external id.
            val idMatch = (incomingId.isNotBlank() && (incomingId == oldId || incomingId == oldExternalId)) ||
                (incomingExternalId.isNotBlank() && (incomingExternalId == oldId || incomingExternalId == oldExternalId))
            // Two missing datetimes never match. Matching is by date-time or by id, and either one
            // is enough.
            val dateTimeMatch = incomingDateTime != null && oldDateTime != null && incomingDateTime == oldDateTime

            idMatch || dateTimeMatch
        }
    }

    /**
     * Normalise a datetime string for strong conflict matching.
     *
     * Strips a trailing "Z", a trailing +HH:MM / -HH:MM offset and any
     * sub-second fraction, then pads minute-precision values
     * (`yyyy-MM-ddTHH:mm`) with ":00". All other formats are returned as they
     * are after the stripping.
     */
    private fun normalizeDateTimeForMatch(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        val cleaned = raw.trim()
            .removeSuffix("Z")
            .replace(Regex("[+-]\\d{2}:\\d{2}$"), "")
            .substringBefore('.')
        // A value that was only a suffix or fraction, such as "Z", becomes blank and is treated as
        // having no datetime.
        if (cleaned.isBlank()) return null
        // Pad minute-precision values with seconds.
        return if (Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}$""").matches(cleaned)) "$cleaned:00"
               else cleaned
    }

    fun dismissImportState() {
        _importState.value = ImportUiState.Idle
    }

    fun performSync() {
        _syncState.value = SyncUiState.Syncing
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val engine = SyncEngine(getApplication<Application>())
                val result = engine.sync("manual")
                _syncState.value = when (result) {
                    is SyncResult.Success -> {
                        // Dives and trips are reloaded before Success is published, so the UI sees
                        // the pulled data.
                        loadDives()
                        loadTrips()
                        SyncUiState.Success(result.pulled, result.pushed)
                    }
                    is SyncResult.NotConfigured -> SyncUiState.Error("Sync not configured. Check settings.")
                    is SyncResult.NotAuthenticated -> SyncUiState.Error("Not authenticated. Please login first.")
                    is SyncResult.AuthExpired -> SyncUiState.Error("Authentication expired. Please login again.")
                    is SyncResult.EmailNotVerified -> SyncUiState.Error("Sync paused — verify your email to enable sync.")
                    is SyncResult.VersionMismatch -> SyncUiState.Error("Version mismatch with server. Try again.")
                    is SyncResult.NetworkError -> SyncUiState.Error("Network error: ${result.message}")
                }
            } catch (e: Exception) {
                _syncState.value = SyncUiState.Error("Sync failed: ${e.message ?: "Unknown error"}")
                Log.e("MyDivesViewModel", "Sync error", e)
            }
        }
    }

    fun dismissSyncState() {
        _syncState.value = SyncUiState.Idle
    }
}
