package com.welvavo

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = DiveRepository(application.applicationContext)

    // On-device storage for dive briefings (planned dives).
    private val briefingStorage = BriefingStorage(application.applicationContext)

    private val tokenStorage = AuthTokenStorage.getInstance(application.applicationContext)

    private val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())

    // State flows
    val isSelectMode: StateFlow<Boolean> = MutableStateFlow(false)
    val selectedIds: StateFlow<Set<String>> = MutableStateFlow(emptySet())
    val deletionProgress: StateFlow<DeletionProgress> = MutableStateFlow(DeletionProgress())

    fun unlinkDiveFromPlannedDive(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Falls back to stored dives, deleted ones included; an unknown id changes nothing.
            val targetDive = _allDives.value.find { it.id == diveId }
                ?: repository.loadAllDivesIncludingDeleted().find { it.id == diveId }
                ?: return@launch
            // Capture the briefing link before clearing it from the dive.
            val linkedBriefingDayId = targetDive.linkedBriefingDayId
            val linkedBriefingDiveId = targetDive.linkedBriefingDiveId
            repository.updateDive(targetDive.clearPlannedDiveContext())
            // Mark the planned dive in the briefing store as unlinked too.
            if (!linkedBriefingDayId.isNullOrBlank() && !linkedBriefingDiveId.isNullOrBlank()) {
                briefingStorage.markDiveUnlinked(linkedBriefingDayId, linkedBriefingDiveId)
            }
            // Reloading with deleted dives keeps invalid and soft-deleted entries visible.
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = allDives
            }
        }
    }

    fun markDiveAsInvalid(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Invalidating a dive also unlinks its planned dive.
            val source = _allDives.value.firstOrNull { it.id == diveId }
                ?: repository.loadAllDivesIncludingDeleted().firstOrNull { it.id == diveId }
            if (source != null) {
                unlinkPlansForDives(listOf(source))
            }
            // Numbering is recomputed after the dive leaves the active set.
            repository.deleteDives(setOf(diveId), DiveDeletionKind.INVALID)
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = allDives
            }
        }
    }

    fun unmarkDiveAsInvalid(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the cached list is searched, so an id not loaded yet leaves the dive unchanged.
            val dive = _allDives.value.find { it.id == diveId } ?: return@launch
            // A dive already synced must be restored on the backend first.
            if (dive.syncState == SyncState.CLEAN) {
                // If any sync prerequisite is missing, the dive stays invalid locally too.
                val userId = UserSession.currentUserId ?: return@launch
                val syncPrefs = SyncPreferences.getInstance() ?: return@launch
                val baseUrl = syncPrefs.getBaseUrl()?.takeIf { it.isNotBlank() } ?: return@launch
                if (!tokenStorage.isAuthenticated(userId)) return@launch
                val api = ApiClient.getService(baseUrl, tokenStorage, SyncPreferences.getInstance()!!) { }
                val response = runCatching { api.restoreDive(diveId) }.getOrNull()
                // A failed or thrown backend call leaves the local dive untouched, so both sides
                // stay consistent.
                if (response == null || !response.isSuccessful) {
                    Log.w("MyDivesViewModel", "Failed to restore dive $diveId on backend (HTTP ${response?.code()})")
                    return@launch
                }
            }
            repository.updateDive(
                dive.copy(
                    deletedAt = null,
                    deletionKind = null
                )
            )
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = allDives
            }
        }
    }

    /**
     * Dives that never left the device are only removed locally; every other dive is first queued
     * as a pending purge so the deletion can still reach the backend after the local row is gone.
     */
    private fun deleteDivesForeverInternal(dives: List<DiveLog>) {
        if (dives.isEmpty()) return
        // Plans are unlinked first, while the dives still carry their briefing links.
        unlinkPlansForDives(dives)
        // One timestamp is shared by every dive in the batch.
        val nowIso = nowUtcIso()
        // Insertion order is kept and a dive listed twice is deleted once.
        val immediateLocalDeleteIds = linkedSetOf<String>()

        dives.forEach { dive ->
            when {
                dive.syncState == SyncState.LOCAL_ONLY -> {
                    immediateLocalDeleteIds += dive.id
                }
                // An already soft-deleted dive keeps its original deletedAt.
                dive.deletedAt != null -> {
                    repository.addPendingPurgeDive(
                        dive.copy(
                            updatedAt = nowIso,
                            deletionKind = DiveDeletionKind.DELETED,
                            syncState = SyncState.DELETED
                        )
                    )
                    immediateLocalDeleteIds += dive.id
                }
                else -> {
                    repository.addPendingPurgeDive(
                        dive.copy(
                            updatedAt = nowIso,
                            deletedAt = nowIso,
                            deletionKind = DiveDeletionKind.DELETED,
                            syncState = SyncState.DELETED
                        )
                    )
                    immediateLocalDeleteIds += dive.id
                }
            }
        }

        repository.hardDeleteDives(immediateLocalDeleteIds)
    }

    fun deleteDiveForever(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Renumbering and reloading still run when the id is not in the cached list.
            val dive = _allDives.value.find { it.id == diveId }
            if (dive != null) {
                deleteDivesForeverInternal(listOf(dive))
            }
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = allDives
            }
        }
    }

}
