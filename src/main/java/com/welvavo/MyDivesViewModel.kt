package com.welvavo

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    // -- Storage -----------------------------------------------------------------------------
    internal val repository        = DiveRepository(application)
    private val equipmentStorage  = EquipmentStorage(application)
    private val tripStorage       = TripStorage(application)
    private val briefingStorage: BriefingStorage  = BriefingStorage(application)
    private val diveSiteStorage   = DiveSiteStorage(application)
    private val hydrationStorage  = HydrationStorage(application)
    private val interviewStorage  = PostDiveInterviewStorage(application)
    private val tokenStorage      = AuthTokenStorage(application)
    private val profileStorage    = DiverProfileStorage(application)
    private val riskSettingsStorage = RiskFactorSettingsStorage(application)

    // -- Core dive list ----------------------------------------------------------------------
    // Source of truth for the dive lists below; may include soft-deleted dives.
    internal val _allDives = MutableStateFlow<List<DiveLog>>(emptyList())
    val allDives: StateFlow<List<DiveLog>> = _allDives

    // -- Filter & search ---------------------------------------------------------------------
    private val _divesCategory = MutableStateFlow(DivesCategory.DIVED)
    val divesCategory: StateFlow<DivesCategory> = _divesCategory

    internal val _plannedDives = MutableStateFlow<List<PlannedDiveListItem>>(emptyList())
    val plannedDives: StateFlow<List<PlannedDiveListItem>> = _plannedDives

    // -- Dive site wishlist ------------------------------------------------------------------
    internal val _wishlistSites = MutableStateFlow<List<DiveSite>>(emptyList())
    val wishlistSites: StateFlow<List<DiveSite>> = _wishlistSites

    /**
     * The trip storage callback starts a coroutine in viewModelScope to apply the updated trip
     * list.
     */
    private val tripChangeListener: (List<DiveTrip>) -> Unit = { updatedTrips ->
        viewModelScope.launch {
            applyTripChange(updatedTrips)
        }
    }

    internal val _deviceFilter    = MutableStateFlow<String?>(null)
    val deviceFilter: StateFlow<String?> = _deviceFilter         // null = "All devices"

    private val _searchQuery      = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    internal val _showInvalidDives = MutableStateFlow(false)
    val showInvalidDives: StateFlow<Boolean> = _showInvalidDives

    // -- Gemini Intelligent Search -----------------------------------------------------------
    internal val _isAiSearchMode = MutableStateFlow(false)
    val isAiSearchMode: StateFlow<Boolean> = _isAiSearchMode

    internal val _aiSearchState = MutableStateFlow<AiSearchState>(AiSearchState.Idle)
    val aiSearchState: StateFlow<AiSearchState> = _aiSearchState

    /** null = no active AI results; non-null = filtered dive IDs from Gemini */
    internal val _aiFilteredIds = MutableStateFlow<Set<String>?>(null)

    // -- Sync state --------------------------------------------------------------------------
    private val _syncState        = MutableStateFlow<SyncUiState>(SyncUiState.Idle)
    val syncState: StateFlow<SyncUiState> = _syncState

    // -- Derived: available device list ------------------------------------------------------
    // Updated automatically whenever _allDives changes.
    val availableDevices: StateFlow<List<String>> = _allDives
        .mapAvailableDevices()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // -- Derived: filtered dive list ---------------------------------------------------------
    // Combines the device, search, AI and invalid-dive filters over _allDives.
    val dives: StateFlow<List<DiveLog>> = combineDiveFilters(
        _allDives, _deviceFilter, _searchQuery, _isAiSearchMode, _aiFilteredIds, _showInvalidDives,
    ).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Built from _allDives directly, so the device, search and AI filters do not apply here.
     */
    val invalidDives: StateFlow<List<DiveLog>> = _allDives
        .mapInvalidDives()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // -- Dive detail panel state -------------------------------------------------------------
    internal val _selectedDive    = MutableStateFlow<DiveLog?>(null)
    private val selectedDive: StateFlow<DiveLog?> = _selectedDive

    // Id of the signed-in user as last seen by this view model.
    private var lastSeenUserId: String? = UserSession.currentUserId

    // -- Multi-select state ------------------------------------------------------------------
    private val _isSelectMode     = MutableStateFlow(false)
    private val isSelectMode: StateFlow<Boolean>  = _isSelectMode

    internal val _selectedIds        = MutableStateFlow<Set<String>>(emptySet())
    private val selectedIds: StateFlow<Set<String>> = _selectedIds

    private val _deletionProgress = MutableStateFlow<DeletionProgress?>(null)
    private val deletionProgress: StateFlow<DeletionProgress?> = _deletionProgress

    // -- Trip plan state ---------------------------------------------------------------------
    internal val _trips = MutableStateFlow<List<DiveTrip>>(emptyList())
    private val trips: StateFlow<List<DiveTrip>> = _trips

    // Registered in init
    private var briefingListener: android.content.SharedPreferences.OnSharedPreferenceChangeListener? = null

    private var aiSearchJob: Job? = null

    // -- Initialisation ----------------------------------------------------------------------
    init {
        tripStorage.addChangeListener(tripChangeListener)
        loadDives()
        loadTrips()
        refreshPlannedDives()
        refreshWishlistSites()

        // Re-derive plans whenever an active or archived briefing key changes.
        if (briefingListener == null) {
            briefingListener = briefingStorage.addChangeListener { key ->
                if (briefingStorage.isActiveKey(key) || briefingStorage.isArchivedKey(key)) {
                    refreshPlannedDives()
                }
            }
        }

        // Reload dives whenever the signed-in identity changes.
        viewModelScope.launch {
            UserSession.currentUser.collect {
                loadDives()
            }
        }

        // Re-derive plans whenever _allDives changes.
        viewModelScope.launch {
            // A StateFlow gives its current value on collect, so this calls refreshPlannedDives
            // once right away, on top of the call above.
            _allDives.collect {
                refreshPlannedDives()
            }
        }

        // Pick up results of the one-shot and periodic background sync workers.
        observeSyncWorkerCompletion("divesync_oneshot_sync")
        observeSyncWorkerCompletion("divesync_periodic_sync")
    }

    /**
     * Declared after the init block, so it is initialised only after init has run; anything called
     * from init must not read it.
     */
    internal val _importState = MutableStateFlow<ImportUiState>(ImportUiState.Idle)
    private val importState: StateFlow<ImportUiState> = _importState

    // Returns a copy of the dive with its planned-dive / briefing link fields cleared.
    private fun DiveLog.clearPlannedDiveContext(): DiveLog = copy(
        briefingDayId = null,
        briefingDiveId = null,
        plannedDiveId = null,
        plannedSiteId = null,
        plannedMaxDepthM = null,
        plannedBottomTimeMin = null,
        plannedGas = null,
    )

    /**
     * Each briefing ref linked from the given dives is marked unlinked in briefing storage.
     */
    private fun unlinkPlansForDives(dives: Iterable<DiveLog>) {
        linkedBriefingRefs(dives).forEach { ref ->
            briefingStorage.markDiveUnlinked(ref.briefingDayId, ref.briefingDiveId)
        }
    }

    /**
     * Passing null shows dives from all devices.
     */
    fun setDeviceFilter(name: String?) {
        _deviceFilter.value = name
    }

    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    fun setShowInvalidDives(show: Boolean) {
        _showInvalidDives.value = show
    }

    /**
     * Switching modes always drops old AI results; turning AI off also clears the query so the
     * plain search does not reuse the AI text.
     */
    fun setAiSearchMode(enabled: Boolean) {
        _isAiSearchMode.value = enabled
        _aiFilteredIds.value = null
        _aiSearchState.value = AiSearchState.Idle
        if (!enabled) {
            _searchQuery.value = ""
        }
    }

    fun runAiSearch(query: String) {
        // A blank query clears the AI filter (null means no AI results), so the dive list is no
        // longer narrowed by AI ids.
        if (query.isBlank()) {
            _aiFilteredIds.value = null
            _aiSearchState.value = AiSearchState.Idle
            return
        }
        // Cancels the previous search before starting a new one, so results should come from the
        // latest query.
        aiSearchJob?.cancel()
        aiSearchJob = viewModelScope.launch(Dispatchers.IO) {
            _aiSearchState.value = AiSearchState.Loading
            try {
                val prefs: SharedPreferences = SecurePrefs.get(getApplication<Application>(), "divesync_ai")
                // The default "" makes a missing key blank; the elvis only covers the nullable
                // return type of getString.
                val apiKey = prefs.getString("gemini_api_key", "") ?: ""
                if (apiKey.isBlank()) {
                    _aiSearchState.value = AiSearchState.Error("No API key — set it in Dive AI tab first")
                    return@launch
                }
                // Stored model names may carry the "models/" prefix; fall back to the lite model.
                val modelSlug = prefs.getString("gemini_selected_model", "")
                    ?.removePrefix("models/")
                    ?.ifBlank { "gemini-2.0-flash-lite" }
                    ?: "gemini-2.0-flash-lite"
                val interviews = interviewStorage.getAll()
                // A dive counts as deleted here only when both deletedAt and deletionKind are set;
                // a dive with just one of them set is still sent to the search.
                val activeDives = _allDives.value.filterNot { it.deletedAt != null && it.deletionKind != null }
                val ids = callGeminiSearch(apiKey, modelSlug, query, activeDives, interviews)
                // The ids are set before the state becomes Done, so the UI sees the filter applied
                // when the count arrives.
                _aiFilteredIds.value = ids
                _aiSearchState.value = AiSearchState.Done(ids.size)
            } catch (e: Exception) {
                Log.e("MyDivesVM", "AI search error", e)
                // Falls back to a generic text when the exception has no message.
                _aiSearchState.value = AiSearchState.Error(e.message ?: "AI search failed")
            }
        }
    }
}
