package com.welvavo

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Dive-list state handling: category switching, lookups, selection mode,
// and the planned, wishlist and delete flows.
class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = DiveRepository(application)
    private val briefingStorage = BriefingStorage(application)
    private val diveSiteStorage = DiveSiteStorage(application)

    internal val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())
    private val _divesCategory = MutableStateFlow(DivesCategory.DIVED)
    internal val _plannedDives = MutableStateFlow<List<PlannedDiveListItem>>(emptyList())
    internal val _wishlistSites = MutableStateFlow<List<DiveSite>>(emptyList())
    internal val _deviceFilter = MutableStateFlow<String?>(null)
    private val _searchQuery = MutableStateFlow("")
    internal val _showInvalidDives = MutableStateFlow(false)

    // ── AI Semantic Search ──
    internal val _isAiSearchMode = MutableStateFlow(false)
    internal val _aiSearchState = MutableStateFlow<AiSearchState>(AiSearchState.Idle)
    internal val _aiFilteredIds = MutableStateFlow<Set<String>?>(null)

    internal val _selectedDive = MutableStateFlow<DiveLog?>(null)
    internal val _isSelectMode = MutableStateFlow(false)
    internal val _selectedIds = MutableStateFlow<Set<String>>(emptySet())
    internal val _deletionProgress = MutableStateFlow<DeletionProgress?>(null)

    fun setDivesCategory(category: DivesCategory) {
        // Re-selecting the current category returns here, so filters are not reset and lists are
        // not reloaded.
        if (_divesCategory.value == category) return
        _divesCategory.value = category
        // Leaving the dived list resets selection, filters and search.
        if (category != DivesCategory.DIVED) {
            _isSelectMode.value = false
            _selectedIds.value = emptySet()
            _showInvalidDives.value = false
            _deviceFilter.value = null
            _searchQuery.value = ""
            _isAiSearchMode.value = false
            _aiFilteredIds.value = null
            _aiSearchState.value = AiSearchState.Idle
        }
        when (category) {
            DivesCategory.PLANNED -> refreshPlannedDives()
            DivesCategory.WISHLIST -> refreshWishlistSites()
            else -> {}
        }
    }

    fun findDiveById(id: String): DiveLog? = _allDives.value.firstOrNull { it.id == id }

    internal fun refreshPlannedDives() {
        viewModelScope.launch(Dispatchers.IO) {
            // With no active briefing the planned list becomes empty. Items are ordered by their
            // order field.
            val active = briefingStorage.getActive()
            _plannedDives.value = active?.dives
                ?.sortedBy { it.order }
                ?.map { dive ->
                    PlannedDiveListItem(
                        active.id, dive.id, dive.order, dive.status, dive.linkedDiveLogId,
                        dive.dateLocal, dive.startTimeLocal, dive.siteId, dive.siteName,
                        dive.latitude, dive.longitude, active.tripId
                    )
                }
                ?: emptyList()
        }
    }

    internal fun refreshWishlistSites() {
        viewModelScope.launch(Dispatchers.IO) {
            _wishlistSites.value = diveSiteStorage.getAll()
        }
    }

    fun renameWishlistSite(siteId: String, newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val site = diveSiteStorage.renameSite(siteId, newName)
            // A null result leaves the wishlist and planned lists untouched.
            if (site != null) {
                _wishlistSites.value = diveSiteStorage.getAll()
                // Keep the site name shown in the active briefing in step with the rename.
                briefingStorage.updateActive { day ->
                    day.copy(dives = day.dives.map { if (it.siteId == siteId) it.copy(siteName = site.name) else it })
                }
                // This is re-read after updateActive so the planned list shows the new site name.
                // The mapping matches refreshPlannedDives.
                val active = briefingStorage.getActive()
                _plannedDives.value = active?.dives
                    ?.sortedBy { it.order }
                    ?.map { dive ->
                        PlannedDiveListItem(
                            active.id, dive.id, dive.order, dive.status, dive.linkedDiveLogId,
                            dive.dateLocal, dive.startTimeLocal, dive.siteId, dive.siteName,
                            dive.latitude, dive.longitude, active.tripId
                        )
                    }
                    ?: emptyList()
            }
        }
    }

    fun selectDive(dive: DiveLog) {
        _selectedDive.value = dive
    }

    fun clearSelection() {
        _selectedDive.value = null
    }

    fun enterSelectMode() {
        _isSelectMode.value = true
        _selectedIds.value = emptySet()
    }

    fun exitSelectMode() {
        _isSelectMode.value = false
        _selectedIds.value = emptySet()
    }

    fun toggleDiveSelection(id: String) {
        val current = _selectedIds.value
        _selectedIds.value = if (id in current) current - id else current + id
    }

    fun selectAll() {
        // Selects from dives rather than _allDives, so only entries in that list are selected.
        _selectedIds.value = dives.value.map { it.id }.toSet()
    }

    fun selectTripDives(tripId: String) {
        Log.d("MyDivesViewModel", "selectTripDives called for tripId: $tripId")
        val all = _allDives.value
        val ids = all.filter { it.tripId == tripId }.map { it.id }.toSet()
        Log.d("MyDivesViewModel", "Found ${ids.size} dives for trip $tripId (total dives: ${all.size})")
        // A trip with no matching dives changes neither the selection nor select mode.
        if (ids.isNotEmpty()) {
            _selectedIds.update { ids }
            _isSelectMode.update { true }
        }
    }

    fun deleteSelected() {
        // The selection is captured before launching, so toggles made while deleting do not change
        // this run.
        val toDelete = _selectedIds.value
        if (toDelete.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Selected ids no longer in _allDives are skipped, and total counts only the dives
            // found. Already-deleted dives are not filtered out here.
            val targets = _allDives.value.filter { it.id in toDelete }
            val total = targets.size
            // Delete one at a time so progress can be reported.
            targets.forEachIndexed { index, dive ->
                _deletionProgress.value = DeletionProgress(index + 1, total)
                deleteDivesForeverInternal(listOf(dive))
            }
            // Renumbering runs once, after every deletion has finished.
            repository.renumberAllDives()
            val reloaded = repository.loadAllDivesIncludingDeleted()
            // Progress is cleared only here, after the reload, so it stays at total/total until
            // the list is replaced.
            withContext(Dispatchers.Main) {
                _allDives.value = reloaded
                _deletionProgress.value = null
                exitSelectMode()
            }
        }
    }

    fun markSelectedInvalid() {
        val toMark = _selectedIds.value
        if (toMark.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Dives already marked deleted are left out, so they are neither unlinked nor marked
            // again.
            val activeDives = _allDives.value.asSequence()
                .filter { it.id in toMark && !it.isDeleted }
                .toList()
            val ids = activeDives.map { it.id }.toSet()
            // If nothing active remains, select mode is exited without touching the repository.
            if (ids.isEmpty()) {
                withContext(Dispatchers.Main) {
                    exitSelectMode()
                }
                return@launch
            }
            // Plans are unlinked before the dives are marked invalid.
            unlinkPlansForDives(activeDives)
            repository.deleteDives(ids, DiveDeletionKind.INVALID)
            repository.renumberAllDives()
            val reloaded = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = reloaded
                exitSelectMode()
            }
        }
    }
}
