package com.welvavo

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var repository: DiveRepository
    private lateinit var tripStorage: TripStorage
    /**
     * Kept in a field so onCleared can pass this same instance to removeChangeListener. The
     * recompute and loadDives run concurrently, so loadDives may publish before the recomputed
     * dives are saved.
     */
    private val tripChangeListener = { _: List<DiveTrip> ->
        viewModelScope.launch(Dispatchers.IO) { recomputeAllAdjustedForAllDives() }
        loadDives()
    }
    private lateinit var briefingStorage: BriefingStorage
    private lateinit var profileStorage: DiverProfileStorage
    private lateinit var riskSettingsStorage: RiskFactorSettingsStorage
    private var briefingListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private lateinit var _allDives: MutableStateFlow<List<DiveLog>>

    fun setDivesForTrip(addIds: Set<String>, removeIds: Set<String>, tripId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // One snapshot serves both loops, and unknown ids are skipped. An id in both sets ends
            // with tripId null, because the remove loop runs last.
            val dives = repository.loadAllDives()
            for (id in addIds) {
                val d = dives.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = tripId))
            }
            for (id in removeIds) {
                val d = dives.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = null))
            }
            // Deleted dives are included, so observers must filter on deletedAt themselves.
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    private fun recomputeAdjustedRisk(
        dive: DiveLog,
        profile: DiverProfile?,
        tripById: Map<String, DiveTrip>,
        settings: RiskFactorSettings,
        mode: AdjustedGfRecomputeMode
    ): DiveLog? {
        val trip = dive.tripId?.let { tripById[it] }
        // Snapshot factors are only used when the dive actually carries such a snapshot.
        val effectiveMode = if (mode == AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS &&
            AdjustedGfRecomputer.hasHydrationAlcoholCaffeineSnapshot(dive)
        ) {
            AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS
        } else {
            // A requested INCLUDE_SNAPSHOT_FACTORS falls back here when the dive has no snapshot.
            AdjustedGfRecomputeMode.BIOMETRICS_ONLY
        }
        return AdjustedGfRecomputer.recompute(dive, profile, trip, settings, effectiveMode)
    }

    fun recomputeAdjustedForDive(
        diveId: String,
        mode: AdjustedGfRecomputeMode = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = profileStorage.get()
            val settings = riskSettingsStorage.get()
            val trips = tripStorage.getAll()
            val tripById = trips.associateBy { it.id }
            // Searches including deleted dives so a deleted match ends the job instead of being
            // recomputed. A missing id, a deleted dive or a null recompute result all return
            // without saving or updating the UI.
            val dive = repository.loadAllDivesIncludingDeleted().find { it.id == diveId } ?: return@launch
            if (dive.deletedAt != null) return@launch
            val updated = recomputeAdjustedRisk(dive, profile, tripById, settings, mode) ?: return@launch
            repository.updateDive(updated)
            val allFresh = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) { updateDiveListOnMain(allFresh, diveId) }
        }
    }

    fun recomputeAdjustedForTrip(
        tripId: String,
        mode: AdjustedGfRecomputeMode = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = profileStorage.get()
            val settings = riskSettingsStorage.get()
            val trips = tripStorage.getAll()
            val tripById = trips.associateBy { it.id }
            val dives = repository.loadAllDivesIncludingDeleted().filter {
                it.tripId == tripId && it.deletedAt == null
            }
            // With no live dives on the trip, nothing is saved and the UI is not refreshed.
            if (dives.isEmpty()) return@launch
            for (dive in dives) {
                val updated = recomputeAdjustedRisk(dive, profile, tripById, settings, mode) ?: continue
                repository.updateDive(updated)
            }
            val allFresh = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) { updateTripDivesOnMain(allFresh) }
        }
    }

    private fun observeSyncWorkerCompletion(workName: String) {
        viewModelScope.launch {
            // Only the first WorkInfo's state is passed on, and it is null when no work exists
            // under workName. distinctUntilChanged calls onSyncWorkInfo once per state change.
            WorkManager.getInstance(getApplication()).getWorkInfosForUniqueWorkFlow(workName)
                .map { infos -> infos.firstOrNull()?.state }
                .distinctUntilChanged()
                .collect { state -> onSyncWorkInfo(state) }
        }
    }

    override fun onCleared() {
        // Both listeners are removed so the storages no longer hold this ViewModel after it is
        // cleared.
        tripStorage.removeChangeListener(tripChangeListener)
        briefingListener?.let { briefingStorage.removeChangeListener(it) }
        briefingListener = null
        super.onCleared()
    }

    fun loadDives() {
        viewModelScope.launch(Dispatchers.IO) {
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

}
