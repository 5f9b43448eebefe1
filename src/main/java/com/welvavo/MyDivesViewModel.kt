/*
 * Holds the state of the dive log screen as StateFlows. One list of every dive, soft-deleted ones
 * included, feeds derived flows for the filtered, invalid and device lists, while other flows
 * carry trips, planned dives, wishlist sites, multi-select, import and sync state. Repository and
 * storage changes are launched on the IO dispatcher, and each then reloads every dive from the
 * repository and publishes the list into _allDives, in some cases through update objects run on
 * the main thread. Listeners on trip storage, briefing storage, the user session and WorkManager
 * keep the flows in step with outside changes; init registers them, and onCleared removes the two
 * storage listeners. Imports move through _importState from Loading to a preview or a conflict
 * review, then to Success or Error.
 */
package com.welvavo

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welvavo.ai.AiFeature
import com.welvavo.ai.AiPayloadInspectorLog
import com.welvavo.ai.AiSearchPayloadBuilder
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Extending AndroidViewModel gives the class an application context, which it uses to build its
 * storage objects, WorkManager lookups and content resolver calls.
 */
class MyDivesViewModel(application: Application) : AndroidViewModel(application) {

    // -- Storage -----------------------------------------------------------------------------
    internal val repository        = DiveRepository(application)
    private val equipmentStorage  = EquipmentStorage(application)
    internal val tripStorage       = TripStorage(application)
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

    /**
     * refreshPlannedDives and renameWishlistSite fill this list from the dives of the active
     * briefing, sorted by their order field.
     */
    internal val _plannedDives = MutableStateFlow<List<PlannedDiveListItem>>(emptyList())
    val plannedDives: StateFlow<List<PlannedDiveListItem>> = _plannedDives

    // -- Dive site wishlist ------------------------------------------------------------------
    internal val _wishlistSites = MutableStateFlow<List<DiveSite>>(emptyList())
    val wishlistSites: StateFlow<List<DiveSite>> = _wishlistSites

    /**
     * The lambda is kept in a field so that onCleared can pass the same instance to
     * removeChangeListener. The two coroutines start on different dispatchers, so their relative
     * order is not fixed.
     */
    private val tripChangeListener: (List<DiveTrip>) -> Unit = { updatedTrips ->
        viewModelScope.launch {
            TripChangeListenerUpdate(this@MyDivesViewModel, updatedTrips).invoke()
        }
        // loadDives runs after the recompute, so it publishes the recomputed dives.
        viewModelScope.launch(Dispatchers.IO) {
            recomputeAllAdjustedForAllDives()
            loadDives()
        }
    }

    internal val _deviceFilter    = MutableStateFlow<String?>(null)
    val deviceFilter: StateFlow<String?> = _deviceFilter         // null = "All devices"

    /**
     * Both setAiSearchMode(false) and a category change away from DIVED empty this query.
     */
    private val _searchQuery      = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    internal val _showInvalidDives = MutableStateFlow(false)
    val showInvalidDives: StateFlow<Boolean> = _showInvalidDives

    // -- Gemini Intelligent Search -----------------------------------------------------------
    internal val _isAiSearchMode = MutableStateFlow(false)
    val isAiSearchMode: StateFlow<Boolean> = _isAiSearchMode

    /**
     * runAiSearch moves this from Idle to Loading and then to Done(count) or Error(message); a
     * blank query or a mode change puts it back to Idle.
     */
    internal val _aiSearchState = MutableStateFlow<AiSearchState>(AiSearchState.Idle)
    val aiSearchState: StateFlow<AiSearchState> = _aiSearchState

    /** null = no active AI results; non-null = filtered dive IDs from Gemini */
    internal val _aiFilteredIds = MutableStateFlow<Set<String>?>(null)

    // -- Sync state --------------------------------------------------------------------------
    private val _syncState        = MutableStateFlow<SyncUiState>(SyncUiState.Idle)
    val syncState: StateFlow<SyncUiState> = _syncState

    // -- Derived: available device list ------------------------------------------------------
    // Updated automatically whenever _allDives changes.
    val availableDevices: StateFlow<List<String>> = DeviceNamesFlow(_allDives)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // -- Derived: filtered dive list ---------------------------------------------------------
    // Combines the device, search, AI and invalid-dive filters over _allDives.
    val dives: StateFlow<List<DiveLog>> = MyDivesFilterFlow(arrayOf(
        _allDives, _deviceFilter, _searchQuery, _isAiSearchMode, _aiFilteredIds, _showInvalidDives,
    )).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Derived from the same source list and shared eagerly, with an empty list until the first
     * emission.
     */
    val invalidDives: StateFlow<List<DiveLog>> = InvalidDivesFlow(_allDives)
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // -- Dive detail panel state -------------------------------------------------------------
    internal val _selectedDive    = MutableStateFlow<DiveLog?>(null)
    val selectedDive: StateFlow<DiveLog?> = _selectedDive

    // Id of the signed-in user as last seen by this view model.
    internal var lastSeenUserId: String? = UserSession.currentUserId

    // -- Multi-select state ------------------------------------------------------------------
    internal val _isSelectMode     = MutableStateFlow(false)
    val isSelectMode: StateFlow<Boolean>  = _isSelectMode

    /**
     * deleteSelected and markSelectedInvalid read this set once, before they launch, so later
     * toggles do not change a batch that is already running.
     */
    internal val _selectedIds        = MutableStateFlow<Set<String>>(emptySet())
    val selectedIds: StateFlow<Set<String>> = _selectedIds

    /**
     * While deleteSelected runs this holds a 1-based counter: three dives give (1,3), (2,3),
     * (3,3), and the value returns to null once the list is reloaded.
     */
    internal val _deletionProgress = MutableStateFlow<DeletionProgress?>(null)
    val deletionProgress: StateFlow<DeletionProgress?> = _deletionProgress

    // -- Trip plan state ---------------------------------------------------------------------
    internal val _trips = MutableStateFlow<List<DiveTrip>>(emptyList())
    val trips: StateFlow<List<DiveTrip>> = _trips

    // Registered in init
    private var briefingListener: android.content.SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Only the latest AI search is kept here; each new runAiSearch call cancels the previous one
     * first.
     */
    private var aiSearchJob: Job? = null

    // -- Initialisation ----------------------------------------------------------------------
    init {
        // Property initialisers and init blocks run in the order they appear, so
        // tripChangeListener and the eager derived flows declared above already exist at this
        // point.
        tripStorage.addChangeListener(tripChangeListener)
        // Each of these four calls launches its own IO coroutine and returns at once, so the loads
        // run at the same time and finish in no fixed order.
        loadDives()
        loadTrips()
        refreshPlannedDives()
        refreshWishlistSites()

        // Re-derive plans whenever an active or archived briefing key changes.
        if (briefingListener == null) {
            // addChangeListener returns the listener it registered, and the field keeps it so
            // onCleared can remove it.
            briefingListener = briefingStorage.addChangeListener { key ->
                if (briefingStorage.isActiveKey(key) || briefingStorage.isArchivedKey(key)) {
                    refreshPlannedDives()
                }
            }
        }

        // Reload dives whenever the signed-in identity changes.
        viewModelScope.launch {
            // The collector runs in viewModelScope, so it stops when the view model is cleared.
            UserSession.currentUser.collect(UserChangeCollector(this@MyDivesViewModel))
        }

        // Re-derive plans whenever _allDives changes.
        viewModelScope.launch {
            // Because _allDives is a StateFlow, collect delivers the current list at once and then
            // each new list that is not equal to the last, so plans are re-derived at startup and
            // after every reload.
            _allDives.collect {
                refreshPlannedDives()
            }
        }

        // Every distinct _allDives value is also handed to DeviceFilterCollector.
        viewModelScope.launch { _allDives.collect(DeviceFilterCollector(this@MyDivesViewModel)) }

        // Pick up results of the one-shot and periodic background sync workers.
        observeSyncWorkerCompletion("divesync_oneshot_sync")
        observeSyncWorkerCompletion("divesync_periodic_sync")
    }

    /**
     * importSsrf and importFit set Loading before they launch and ignore calls while it is set;
     * dismissImportState puts it back to Idle.
     */
    internal val _importState = MutableStateFlow<ImportUiState>(ImportUiState.Idle)
    val importState: StateFlow<ImportUiState> = _importState

    // Returns a copy of the dive with its planned-dive / briefing link fields cleared.
    private fun DiveLog.clearPlannedDiveContext(): DiveLog = copy(
        linkedBriefingDayId = null,
        linkedBriefingDiveId = null,
        plannedSnapshot = null,
    )

    /**
     * linkedBriefingRefs returns a set, so two dives linked to the same briefing pair cause a
     * single markDiveUnlinked call, and dives that map to null add nothing.
     */
    private fun unlinkPlansForDives(dives: Iterable<DiveLog>) {
        linkedBriefingRefs(dives).forEach { ref ->
            briefingStorage.markDiveUnlinked(ref.briefingDayId, ref.briefingDiveId)
        }
    }

    fun setDeviceFilter(name: String?) {
        _deviceFilter.value = name
    }

    /**
     * Setting the query does not start an AI search; runAiSearch is a separate call.
     */
    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    fun setShowInvalidDives(show: Boolean) {
        _showInvalidDives.value = show
    }

    /**
     * Toggling in either direction throws away earlier AI results, and turning the mode off also
     * empties the text query.
     */
    fun setAiSearchMode(enabled: Boolean) {
        _isAiSearchMode.value = enabled
        _aiFilteredIds.value = null
        _aiSearchState.value = AiSearchState.Idle
        if (!enabled) {
            _searchQuery.value = ""
        }
    }

    /**
     * A blank query cancels any running search and resets the state without making a network
     * request.
     */
    fun runAiSearch(query: String) {
        if (query.isBlank()) {
            aiSearchJob?.cancel()
            _aiFilteredIds.value = null
            _aiSearchState.value = AiSearchState.Idle
            return
        }
        // Cancelling only marks the old job. The HTTP call inside callGeminiSearch blocks and does
        // not react to cancellation, so the isActive checks below stop a superseded search from
        // publishing its result.
        aiSearchJob?.cancel()
        aiSearchJob = viewModelScope.launch(Dispatchers.IO) {
            _aiSearchState.value = AiSearchState.Loading
            try {
                // The key and model are read on every search, so a change in settings takes effect
                // on the next search.
                val prefs: SharedPreferences = SecurePrefs.get(getApplication<Application>(), "divesync_ai")
                val apiKey = prefs.getString("gemini_api_key", "") ?: ""
                if (apiKey.isBlank()) {
                    // Without a key the state goes straight to Error and no request is sent.
                    _aiSearchState.value = AiSearchState.Error("No API key — set it in Dive AI tab first")
                    return@launch
                }
                // Stored model names may carry the "models/" prefix; fall back to the lite model.
                val modelSlug = prefs.getString("gemini_selected_model", "")
                    ?.removePrefix("models/")
                    ?.ifBlank { "gemini-2.0-flash-lite" }
                    ?: "gemini-2.0-flash-lite"
                // The interviews go to the prompt builder together with the dives.
                val interviews = interviewStorage.getAll()
                // A dive is left out only when deletedAt and deletionKind are both set; a dive
                // with deletedAt but a null deletionKind is still searched.
                val activeDives = _allDives.value.filterNot { it.deletedAt != null && it.deletionKind != null }
                // This call blocks the IO thread for the whole request, for up to the 20 s connect
                // timeout plus the 90 s read timeout.
                val ids = callGeminiSearch(apiKey, modelSlug, query, activeDives, interviews)
                if (!isActive) return@launch
                _aiFilteredIds.value = ids
                _aiSearchState.value = AiSearchState.Done(ids.size)
            } catch (e: Exception) {
                Log.e("MyDivesVM", "AI search error", e)
                if (!isActive) return@launch
                _aiSearchState.value = AiSearchState.Error(e.message ?: "AI search failed")
            }
        }
    }

    /**
     * These functions read no view model state, so they can be called without an instance.
     */
    companion object {
        /** Dives sharing the same pair collapse into one ref. */
        internal fun linkedBriefingRefs(dives: Iterable<DiveLog>): Set<BriefingLinkRef> =
            dives.asSequence().mapNotNull(LinkedBriefingRefMapper).toSet()

        /**
         * Examples: with no link the result is false; with a link and no old dive it is true; if
         * the old dive was linked to another pair it is true; for the same pair it is true only
         * when a snapshot is missing or stale or a timing field changed.
         */
        internal fun shouldRefreshSnapshots(oldDive: DiveLog?, newDive: DiveLog, briefingLink: BriefingLinkRef?): Boolean {
            // Without a link saveDive clears the planned context instead, so there is nothing to
            // refresh.
            val linkRef = briefingLink ?: return false
            if (oldDive == null) return true
            val oldBriefingLinked = oldDive.linkedBriefingDayId == linkRef.briefingDayId &&
                oldDive.linkedBriefingDiveId == linkRef.briefingDiveId
            // A dive that is newly linked, or moved to another briefing pair, needs fresh
            // snapshots.
            if (!oldBriefingLinked) return true
            val oldPlanned = oldDive.plannedSnapshot
            // If oldPlanned is null, the first comparison is null against a non-null id, which is
            // false, so the second comparison is never evaluated.
            val oldPlannedMatches = oldPlanned?.briefingDayId == linkRef.briefingDayId &&
                oldPlanned.briefingDiveId == linkRef.briefingDiveId
            // A missing snapshot, a blank capture time or a planned snapshot that points at
            // another pair each force a rebuild.
            val hasIncompleteSnapshots = oldDive.biometricsSnapshot == null ||
                oldDive.environmentSnapshot == null ||
                oldDive.hydrationSnapshot == null ||
                oldDive.recoveryComplianceSnapshot == null ||
                oldPlanned == null ||
                oldPlanned.capturedAt.isBlank() ||
                !oldPlannedMatches
            // These fields are inputs to the builders in saveDive: datetime and trip feed the
            // biometrics and hydration snapshots, and the whole dive feeds the recovery snapshot.
            val timingFieldsChanged = oldDive.datetime != newDive.datetime ||
                oldDive.divetime != newDive.divetime ||
                oldDive.tripId != newDive.tripId
            return hasIncompleteSnapshots || timingFieldsChanged
        }
    }

    /**
     * current is 1-based and counts up to total.
     */
    data class DeletionProgress(val current: Int, val total: Int)
    /**
     * As a data class it compares by value, which the set in linkedBriefingRefs and the link
     * comparison in saveDive both rely on.
     */
    data class BriefingLinkRef(val briefingDayId: String, val briefingDiveId: String)

    /**
     * Asks Gemini which of the given dives match the query and returns the ids of those
     * dives; ids the model answers that are not among [dives] are dropped.
     */
    @Throws(Exception::class)
    private fun callGeminiSearch(
        apiKey: String,
        modelSlug: String,
        query: String,
        dives: List<DiveLog>,
        interviews: List<PostDiveInterview>
    ): Set<String> {
        /**
         * The same Gson instance encodes the request and parses the response.
         */
        val gson = Gson()
        /**
         * The builder also reports the intent it detected and how many dives it considered; both
         * are logged but not sent.
         */
        val result = AiSearchPayloadBuilder.buildPrompt(query, dives, interviews)
        val prompt = result.prompt
        /**
         * Only the intent, the dive count and the prompt length are logged, not the prompt text.
         */
        AiPayloadInspectorLog.log(
            AiFeature.AI_SEARCH,
            "intent=${result.intent} dives=${result.divesConsidered} promptLen=${prompt.length}"
        )
        /**
         * The model slug is put directly into the request path; runAiSearch has already replaced a
         * blank slug with the fallback.
         */
        val url = "https://generativelanguage.googleapis.com/v1/models/$modelSlug:generateContent"
        /**
         * The body is a single user turn with one text part that holds the whole prompt.
         */
        val body = gson.toJson(
            mapOf(
                "contents" to listOf(
                    mapOf(
                        "role" to "user",
                        "parts" to listOf(mapOf("text" to prompt))
                    )
                )
            )
        )
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        /**
         * The key travels in a request header, not in the URL.
         */
        connection.setRequestProperty("x-goog-api-key", apiKey)
        connection.doOutput = true
        connection.connectTimeout = 20000
        connection.readTimeout = 90000
        /**
         * Writing the body sends the request, and use closes the output stream afterwards.
         */
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

        /**
         * Reading responseCode blocks until the server's status line arrives.
         */
        val responseCode = connection.responseCode
        /**
         * Any code other than 200 is treated as a failure. For example, a 429 becomes "Gemini 429:
         * <error body>", or "Gemini 429: HTTP 429" when there is no error stream.
         */
        if (responseCode != 200) {
            val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: "HTTP $responseCode"
            connection.disconnect()
            throw Exception("Gemini $responseCode: $errorBody")
        }
        /**
         * The whole response body is read into memory as UTF-8.
         */
        val responseBody = connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
        connection.disconnect()

        /**
         * The text is taken from candidates[0].content.parts[0].text. A missing key gives null and
         * an empty set, while an empty array makes get(0) throw, and runAiSearch reports that as
         * an Error.
         */
        val text = gson.fromJson(responseBody, JsonObject::class.java)
            ?.getAsJsonArray("candidates")
            ?.get(0)
            ?.asJsonObject
            ?.getAsJsonObject("content")
            ?.getAsJsonArray("parts")
            ?.get(0)
            ?.asJsonObject
            ?.get("text")
            ?.asString
            ?.trim()
            ?: return emptySet()
        /**
         * The prompt's answer "NONE", in any letter case, or an empty reply means nothing matched.
         */
        if (text.equals("NONE", ignoreCase = true) || text.isBlank()) return emptySet()

        /**
         * For example, the reply "d1, d9 ,d2" with known ids {d1, d2} gives {d1, d2}: parts are
         * trimmed, unknown ids are dropped and duplicates merge.
         */
        val knownIds = dives.map { it.id }.toSet()
        return text.split(",").map { it.trim() }.filter { it in knownIds }.toSet()
    }

    /**
     * The Job is returned so the caller can wait until the save, relinking and reload have
     * finished. Steps: derive the new fields, count added equipment, rebuild snapshots if needed,
     * write and renumber, adjust the briefing links, then reload.
     */
    fun saveDive(dive: DiveLog, briefingLink: BriefingLinkRef? = null): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // The selected dive is the base for the equipment difference, while the in-memory list
            // entry, if present, is the base for link and snapshot decisions.
            val existingDive = _selectedDive.value
            val existingInMemory = _allDives.value.firstOrNull { it.id == dive.id } ?: existingDive
            // An existing link counts only when both ids are non-blank.
            val originalBriefingLink = existingInMemory?.let {
                if (
                    !it.linkedBriefingDayId.isNullOrBlank() &&
                    !it.linkedBriefingDiveId.isNullOrBlank()
                ) {
                    BriefingLinkRef(
                        briefingDayId = it.linkedBriefingDayId,
                        briefingDiveId = it.linkedBriefingDiveId
                    )
                } else {
                    null
                }
            }
            // For example, an original (day1, diveA) with a new (day1, diveB) gives true, a new
            // null link gives true, and an original with no link gives false.
            val briefingLinkChangedOrRemoved = originalBriefingLink != null &&
                (briefingLink == null ||
                    originalBriefingLink.briefingDayId != briefingLink.briefingDayId ||
                    originalBriefingLink.briefingDiveId != briefingLink.briefingDiveId)
            // SAC uses only the first gas mix; with no mixes sacLMin becomes null. Both link
            // fields come from briefingLink, so a null link clears them.
            val updated = dive.copy(
                sacLMin = dive.gasMixes.firstOrNull()?.let { calculateSac(it, dive.avgDepth, dive.divetime) },
                linkedBriefingDayId = briefingLink?.briefingDayId,
                linkedBriefingDiveId = briefingLink?.briefingDiveId
            )

            // Bump actual_dives for equipment added to this dive (new entries only)
            val previousIds = existingDive?.equipmentIds ?: emptyList()
            // Only ids absent from the previous list count. For example, previous [a, b] and new
            // [b, c] add one to c, and a keeps its count.
            val addedEquipmentIds = dive.equipmentIds.filter { it !in previousIds }
            addedEquipmentIds.forEach { equipId ->
                val equip = equipmentStorage.getAll().firstOrNull { it.id == equipId }
                if (equip != null) {
                    equipmentStorage.update(equip.copy(actualDives = equip.actualDives + 1))
                }
            }

            // The decision uses the dive as it was in memory before this save.
            val shouldRefreshContextSnapshots = shouldRefreshSnapshots(
                oldDive = existingInMemory,
                newDive = updated,
                briefingLink = briefingLink
            )
            // There are three outcomes: clear the planned context when there is no link, rebuild
            // every snapshot when a refresh is due, or keep the dive as updated.
            val updatedWithSnapshots = if (briefingLink == null) {
                updated.clearPlannedDiveContext()
            } else if (shouldRefreshContextSnapshots) {
                // If the briefing entry can no longer be found, the dive is saved with its new
                // link ids but without new snapshots.
                val linked = briefingStorage.findLinkedDive(
                    briefingLink.briefingDayId,
                    briefingLink.briefingDiveId
                )
                if (linked != null) {
                    // The trip is found by the dive's tripId, and a dive with no trip passes null
                    // to the builders.
                    val trip = if (dive.tripId != null) {
                        tripStorage.getAll().firstOrNull { it.id == dive.tripId }
                    } else {
                        null
                    }
                    val profile = profileStorage.get()
                    // Hydration comes from the record that getToday returns, whatever the dive's
                    // date.
                    val todayHydration = hydrationStorage.getToday()
                    val existingLocation = dive.diveSite
                    // The diver's own site wins. Otherwise the planned site name is used; for
                    // example, an empty diveSite with a planned "Reef" gives "Reef".
                    val effectiveLocation = when {
                        !existingLocation.isNullOrBlank() -> existingLocation
                        linked.dive.siteName.isNotBlank() -> linked.dive.siteName
                        else -> dive.diveSite
                    }
                    // All five snapshots are rebuilt together, so they come from the same profile,
                    // trip and briefing day.
                    updated.copy(
                        diveSite = effectiveLocation,
                        linkedBriefingDayId = briefingLink.briefingDayId,
                        linkedBriefingDiveId = briefingLink.briefingDiveId,
                        biometricsSnapshot = DiveContextSnapshotBuilders.buildBiometricsSnapshot(
                            diveDateTime = dive.datetime,
                            profile = profile,
                            trip = trip
                        ),
                        environmentSnapshot = DiveContextSnapshotBuilders.buildEnvironmentSnapshot(linked.day),
                        plannedSnapshot = DiveContextSnapshotBuilders.buildPlannedSnapshot(linked.day, linked.dive),
                        hydrationSnapshot = DiveContextSnapshotBuilders.buildHydrationSnapshot(
                            profile = profile,
                            trip = trip,
                            briefingDay = linked.day,
                            consumedMl = todayHydration.consumedMl,
                            consumedGlasses = todayHydration.glasses
                        ),
                        recoveryComplianceSnapshot = DiveContextSnapshotBuilders.buildRecoveryComplianceSnapshot(
                            actualDive = updated,
                            briefingDay = linked.day,
                            briefingDive = linked.dive,
                            allDives = _allDives.value,
                            profile = profile,
                            settings = riskSettingsStorage.get(),
                            policy = SurfaceIntervalPolicyStorage(getApplication()).get()
                        )
                    )
                } else {
                    updated
                }
            } else {
                updated
            }

            // Renumbering comes after the write, so it works on the saved dive.
            repository.updateDive(updatedWithSnapshots)
            repository.renumberAllDives()

            // For an unchanged pair the flag is false, so the briefing is not unlinked and then
            // relinked.
            if (briefingLinkChangedOrRemoved && originalBriefingLink != null) {
                briefingStorage.markDiveUnlinked(
                    originalBriefingLink.briefingDayId,
                    originalBriefingLink.briefingDiveId
                )
            }

            if (briefingLink != null) {
                // The planned dive is pointed at the saved dive's id.
                briefingStorage.markDiveLinked(
                    briefingLink.briefingDayId,
                    briefingLink.briefingDiveId,
                    updatedWithSnapshots.id
                )
            }

            // Reload all dives after renumbering and publish them on the main thread.
            val dives = repository.loadAllDivesIncludingDeleted()
            // Publishing moves to the main thread before the new list and the saved dive are
            // passed on.
            withContext(Dispatchers.Main) {
                saveDiveSelection(this@MyDivesViewModel, dives, updatedWithSnapshots)
            }
        }
    }

    /**
     * A dive missing from the in-memory list is looked up in the repository, deleted dives
     * included; if the id is in neither, nothing happens.
     */
    fun unlinkDiveFromPlannedDive(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val targetDive = _allDives.value.find { it.id == diveId }
                ?: repository.loadAllDivesIncludingDeleted().find { it.id == diveId }
                ?: return@launch
            // Capture the briefing link before clearing it from the dive.
            val linkedBriefingDayId = targetDive.linkedBriefingDayId
            val linkedBriefingDiveId = targetDive.linkedBriefingDiveId
            // The dive is written first, and the briefing side is updated after it.
            repository.updateDive(targetDive.clearPlannedDiveContext())
            // Mark the planned dive in the briefing store as unlinked too.
            if (!linkedBriefingDayId.isNullOrBlank() && !linkedBriefingDiveId.isNullOrBlank()) {
                briefingStorage.markDiveUnlinked(linkedBriefingDayId, linkedBriefingDiveId)
            }
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                UnlinkDiveUpdate(this@MyDivesViewModel, allDives, diveId).invoke()
            }
        }
    }

    /**
     * This is a soft delete with deletionKind INVALID. The link refs are read from the dive before
     * it is deleted.
     */
    fun markDiveAsInvalid(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Invalidating a dive also unlinks its planned dive.
            val source = _allDives.value.firstOrNull { it.id == diveId }
                ?: repository.loadAllDivesIncludingDeleted().firstOrNull { it.id == diveId }
            // If the dive cannot be found, deleteDives still runs for the id, but no plan is
            // unlinked.
            if (source != null) {
                unlinkPlansForDives(listOf(source))
            }
            repository.deleteDives(setOf(diveId), DiveDeletionKind.INVALID)
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _allDives.value = allDives
            }
        }
    }

    /**
     * Only dives in the in-memory list are handled. A CLEAN dive is restored locally only after
     * the backend restore succeeds; a missing user, missing prefs, blank base URL, missing
     * authentication or failed restore all return early, so the dive stays invalid.
     */
    fun unmarkDiveAsInvalid(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val dive = _allDives.value.find { it.id == diveId } ?: return@launch
            // A dive already synced must be restored on the backend first.
            if (dive.syncState == SyncState.CLEAN) {
                val userId = UserSession.currentUserId ?: return@launch
                val syncPrefs = SyncPreferences.instance ?: return@launch
                val baseUrl = syncPrefs.baseUrl?.takeIf { it.isNotBlank() } ?: return@launch
                if (!tokenStorage.isAuthenticated(userId)) return@launch
                val api = ApiClient.getService(baseUrl, tokenStorage, SyncPreferences.instance!!) { }
                // runCatching turns a thrown error into null, so the log then shows the code as
                // null.
                val response = runCatching { api.restoreDive(diveId) }.getOrNull()
                if (response == null || !response.isSuccessful) {
                    Log.w("MyDivesViewModel", "Failed to restore dive $diveId on backend (HTTP ${response?.code()})")
                    return@launch
                }
            }
            // Both deletion fields are cleared, and syncState is left as it was.
            repository.updateDive(
                dive.copy(
                    deletedAt = null,
                    deletionKind = null
                )
            )
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                UnmarkInvalidUpdate(this@MyDivesViewModel, allDives).invoke()
            }
        }
    }

    /**
     * Every dive ends in the hard-delete set. LOCAL_ONLY dives get no purge record; dives that are
     * already soft-deleted keep their deletedAt in the record; live dives get deletedAt set to
     * now. Each purge record is queued before the row is removed.
     */
    private fun deleteDivesForeverInternal(dives: List<DiveLog>) {
        if (dives.isEmpty()) return
        unlinkPlansForDives(dives)
        val nowIso = nowUtcIso()
        // A linked set keeps insertion order and drops repeated ids.
        val immediateLocalDeleteIds = linkedSetOf<String>()

        dives.forEach { dive ->
            when {
                dive.syncState == SyncState.LOCAL_ONLY -> {
                    immediateLocalDeleteIds += dive.id
                }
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

        // All rows go in one hard-delete call after every purge record is queued.
        repository.hardDeleteDives(immediateLocalDeleteIds)
    }

    /**
     * Only in-memory dives are deleted; an unknown id still leads to a renumber and a reload.
     */
    fun deleteDiveForever(diveId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val dive = _allDives.value.find { it.id == diveId }
            if (dive != null) {
                deleteDivesForeverInternal(listOf(dive))
            }
            repository.renumberAllDives()
            val allDives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                DeleteDiveForeverUpdate(this@MyDivesViewModel, allDives)()
            }
        }
    }

    // ── Trips ──
    fun loadTrips() {
        viewModelScope.launch(Dispatchers.IO) {
            val all = tripStorage.getAll()
            withContext(Dispatchers.Main) { _trips.value = all }
        }
    }

    fun addTrip(trip: DiveTrip) {
        viewModelScope.launch(Dispatchers.IO) {
            tripStorage.add(trip)
            // The storage copy is published straight from the IO thread.
            _trips.value = tripStorage.getAll()
        }
    }

    fun updateTrip(trip: DiveTrip) {
        // The in-memory list changes at once on the calling thread, then storage is written and
        // reloaded; an unknown id leaves the list as it was.
        _trips.value = _trips.value.map { if (it.id == trip.id) trip else it }
        viewModelScope.launch(Dispatchers.IO) {
            tripStorage.update(trip)
            _trips.value = tripStorage.getAll()
        }
    }

    /**
     * The trip goes first, then each of its dives is rewritten with tripId null, one updateDive
     * call per dive.
     */
    fun deleteTrip(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            tripStorage.delete(id)
            // Unassign dives from this trip
            val diveList = repository.loadAllDives()
            for (dive in diveList.filter { it.tripId == id }) {
                repository.updateDive(dive.copy(tripId = null))
            }
            val dives = repository.loadAllDivesIncludingDeleted()
            _trips.value = tripStorage.getAll()
            _allDives.value = dives
        }
    }

    fun deleteTrips(ids: Set<String>) {
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val tripIds = ids.toList()
            tripStorage.deleteBatch(ids)
            // Unassign dives from these trips
            val diveList = repository.loadAllDives()
            for (dive in diveList) {
                // A dive with no trip has a null tripId, which is never in the list, so it is
                // skipped.
                if (dive.tripId in tripIds) {
                    repository.updateDive(dive.copy(tripId = null))
                }
            }
            val trips = tripStorage.getAll()
            val dives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                _trips.value = trips
                _allDives.value = dives
            }
        }
    }

    fun assignDivesToTrip(diveIds: Set<String>, tripId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val diveList = repository.loadAllDives()
            for (dive in diveIds) {
                // Ids missing from the loaded list are skipped, and a dive already on another trip
                // is moved.
                val d = diveList.find { it.id == dive } ?: continue
                repository.updateDive(d.copy(tripId = tripId))
            }
            val dives = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) {
                AssignDivesToTripUpdate(this@MyDivesViewModel, dives)()
            }
        }
    }

    fun removeDivesFromTrip(diveIds: Set<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            val diveList = repository.loadAllDives()
            for (id in diveIds) {
                val d = diveList.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = null))
            }
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    /**
     * Both loops copy from the same snapshot, so for an id in both sets the second write, with
     * tripId null, wins and the dive ends up with no trip.
     */
    fun setDivesForTrip(addIds: Set<String>, removeIds: Set<String>, tripId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val dives = repository.loadAllDives()
            for (id in addIds) {
                val d = dives.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = tripId))
            }
            for (id in removeIds) {
                val d = dives.find { it.id == id } ?: continue
                repository.updateDive(d.copy(tripId = null))
            }
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    /**
     * A null return means the callers write nothing for this dive.
     */
    private fun recomputeAdjustedRisk(
        dive: DiveLog,
        profile: DiverProfile,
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
            AdjustedGfRecomputeMode.BIOMETRICS_ONLY
        }
        return AdjustedGfRecomputer.recompute(dive, profile, trip, settings, effectiveMode)
    }

    /**
     * Soft-deleted dives and dives the recomputer returns null for are left unchanged.
     */
    fun recomputeAdjustedForDive(
        diveId: String,
        mode: AdjustedGfRecomputeMode = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = profileStorage.get()
            val settings = riskSettingsStorage.get()
            val trips = tripStorage.getAll()
            val tripById = trips.associateBy { it.id }
            val dive = repository.loadAllDivesIncludingDeleted().find { it.id == diveId } ?: return@launch
            if (dive.deletedAt != null) return@launch
            val updated = recomputeAdjustedRisk(dive, profile, tripById, settings, mode) ?: return@launch
            repository.updateDive(updated)
            val allFresh = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) { recomputeAdjustedForDiveUpdate(this@MyDivesViewModel, allFresh, diveId) }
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
            // Only dives on this trip that are not soft-deleted are recomputed; if there are none,
            // nothing is reloaded.
            val dives = repository.loadAllDivesIncludingDeleted().filter {
                it.tripId == tripId && it.deletedAt == null
            }
            if (dives.isEmpty()) return@launch
            for (dive in dives) {
                val updated = recomputeAdjustedRisk(dive, profile, tripById, settings, mode) ?: continue
                repository.updateDive(updated)
            }
            val allFresh = repository.loadAllDivesIncludingDeleted()
            withContext(Dispatchers.Main) { recomputeAdjustedForTripUpdate(this@MyDivesViewModel, allFresh) }
        }
    }

    /** Trip biometrics feed the adjusted GF, so a trip change recomputes every live dive. */
    private fun recomputeAllAdjustedForAllDives() {
        // The profile, settings and trips are read once for the whole run.
        val profile = profileStorage.get()
        val settings = riskSettingsStorage.get()
        val tripById = tripStorage.getAll().associateBy { it.id }
        // This runs on whatever thread called it; in this class that is the IO coroutine of the
        // trip listener.
        for (dive in repository.loadAllDives()) {
            val updated = recomputeAdjustedRisk(dive, profile, tripById, settings, AdjustedGfRecomputeMode.BIOMETRICS_ONLY) ?: continue
            repository.updateDive(updated)
        }
    }

    private fun observeSyncWorkerCompletion(workName: String) {
        viewModelScope.launch {
            // The flow emits the list of work infos for this unique name, and only the first
            // entry's state is used. distinctUntilChanged passes on transitions only, so RUNNING
            // then SUCCEEDED emits false and then true.
            WorkManager.getInstance(getApplication()).getWorkInfosForUniqueWorkFlow(workName)
                .map { infos -> infos.firstOrNull()?.state }
                .distinctUntilChanged()
                .collect { state -> SyncWorkerCompletionCollector(this@MyDivesViewModel).emit(state == WorkInfo.State.SUCCEEDED) }
        }
    }

    override fun onCleared() {
        // The storage listeners are removed before super.onCleared().
        tripStorage.removeChangeListener(tripChangeListener)
        briefingListener?.let { briefingStorage.removeChangeListener(it) }
        briefingListener = null
        super.onCleared()
    }

    fun loadDives() {
        viewModelScope.launch(Dispatchers.IO) {
            // The full list, soft-deleted dives included, replaces the current value.
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun setDivesCategory(category: DivesCategory) {
        // Choosing the current category again does nothing, not even a refresh.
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

    /**
     * Searches the in-memory list, which includes soft-deleted dives.
     */
    fun findDiveById(id: String): DiveLog? = _allDives.value.firstOrNull { it.id == id }

    internal fun refreshPlannedDives() {
        viewModelScope.launch(Dispatchers.IO) {
            val active = briefingStorage.getActive()
            // With no active briefing the list becomes empty. Each item carries the briefing's id
            // and trip id next to the dive's own fields.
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
            // A null result means nothing was renamed, and both lists keep their values.
            val site = diveSiteStorage.renameSite(siteId, newName)
            if (site != null) {
                _wishlistSites.value = diveSiteStorage.getAll()
                // Keep the site name shown in the active briefing in step with the rename.
                briefingStorage.updateActive { day ->
                    day.copy(dives = day.dives.map { if (it.siteId == siteId) it.copy(siteName = site.name) else it })
                }
                val active = briefingStorage.getActive()
                // The list is rebuilt here the same way as in refreshPlannedDives, but inside this
                // coroutine and after the briefing has been rewritten.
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
        // For example, selected {a} toggled on b gives {a, b}, and toggled on a gives {}.
        _selectedIds.value = if (id in current) current - id else current + id
    }

    fun selectAll() {
        // Uses the filtered list, so only dives that pass the current filters are selected.
        _selectedIds.value = dives.value.map { it.id }.toSet()
    }

    fun selectTripDives(tripId: String) {
        Log.d("MyDivesViewModel", "selectTripDives called for tripId: $tripId")
        val all = _allDives.value
        // This scans _allDives, so soft-deleted dives on the trip are selected too; with no match
        // the select state is not changed.
        val ids = all.filter { it.tripId == tripId }.map { it.id }.toSet()
        Log.d("MyDivesViewModel", "Found ${ids.size} dives for trip $tripId (total dives: ${all.size})")
        if (ids.isNotEmpty()) {
            _selectedIds.update { ids }
            _isSelectMode.update { true }
        }
    }

    fun deleteSelected() {
        val toDelete = _selectedIds.value
        if (toDelete.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Selected ids that are not in the in-memory list are dropped.
            val targets = _allDives.value.filter { it.id in toDelete }
            val total = targets.size
            // Delete one at a time so progress can be reported.
            targets.forEachIndexed { index, dive ->
                _deletionProgress.value = DeletionProgress(index + 1, total)
                deleteDivesForeverInternal(listOf(dive))
            }
            repository.renumberAllDives()
            val reloaded = repository.loadAllDivesIncludingDeleted()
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
            // Only selected dives that are not already soft-deleted are marked.
            val activeDives = _allDives.value.asSequence()
                .filter { it.id in toMark && it.deletedAt == null }
                .toList()
            val ids = activeDives.map { it.id }.toSet()
            // When nothing qualifies, select mode still ends, but no write or reload happens.
            if (ids.isEmpty()) {
                withContext(Dispatchers.Main) {
                    exitSelectMode()
                }
                return@launch
            }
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

    fun importSsrf(uri: Uri) {
        // Ignore re-triggers while a file is already being parsed.
        if (_importState.value is ImportUiState.Loading) return
        // Loading is set on the calling thread before the launch, so a second call made at once
        // already sees it.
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

                val existing = _allDives.value
                val clean          = mutableListOf<DiveLog>()
                val conflictList   = mutableListOf<DiveConflict>()

                for (newDive in importedDives) {
                    // Each imported dive is checked only against dives already stored, not against
                    // the other dives in the same file.
                    val match = findImportConflictMatch(newDive, existing)
                    if (match != null) conflictList.add(DiveConflict(newDive, match))
                    else clean.add(newDive)
                }

                if (conflictList.isNotEmpty()) {
                    // Hand off to the review screen. Nothing is written to the log
                    // until confirmImport() is called from the user's decisions.
                    _importState.value = ImportUiState.ConflictReview(
                        autoImport = clean,
                        conflicts = conflictList,
                        tripGroups = importedGroups,
                    )
                } else {
                    // Clean import path — no review needed.
                    if (clean.isNotEmpty()) {
                        // The dives are merged under the source tag "ssrf_import" and then
                        // renumbered.
                        repository.mergeDives("ssrf_import", clean)
                        repository.renumberAllDives()
                        _allDives.value = repository.loadAllDivesIncludingDeleted()
                    }
                    // Trip groups are processed even when no dive was added; groups whose dives
                    // are not stored are skipped in importTrips.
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
        // Ignored unless the state is ConflictReview. The copy builds a new map, so the state
        // compares unequal and the StateFlow emits it.
        val current = _importState.value as? ImportUiState.ConflictReview ?: return
        val updated = current.decisions.toMutableMap().also { it[index] = decision }
        _importState.value = current.copy(decisions = updated)
    }

    /** Bulk-apply the same decision to every conflict. */
    fun setAllConflictDecisions(decision: ConflictDecision) {
        val current = _importState.value as? ImportUiState.ConflictReview ?: return
        // Every index from 0 to conflicts.size - 1 gets the same decision, and earlier choices are
        // replaced.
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
        // isApplying is set on the calling thread before the launch, so a second confirm returns
        // early.
        _importState.value = review.copy(isApplying = true)
        viewModelScope.launch(Dispatchers.IO) {
            ConfirmImportAction(review, this@MyDivesViewModel)()
        }
    }

    /**
     * idRemap maps a parsed dive id to the id it was stored under, and skippedIds are parsed ids
     * the user chose not to import. For example, group ids [p1, p2] with p2 skipped and p1 mapped
     * to s1 link only s1.
     */
    internal suspend fun importTrips(
        tripGroups: List<SsrfParser.TripGroup>,
        idRemap: Map<String, String>,
        skippedIds: Set<String>,
    ) {
        if (tripGroups.isEmpty()) return
        // These are all stored dive ids, not only the ones just imported.
        val importedDiveIds = repository.loadAllDives().map { it.id }.toSet()
        val existingTrips = tripStorage.getAll()
        val newTrips = mutableListOf<DiveTrip>()
        for (group in tripGroups) {
            val referencedIds = group.diveIds
                .filter { it !in skippedIds }
                .map { dive -> idRemap[dive] ?: dive }
                .filter { it in importedDiveIds }
                .toSet()
            if (referencedIds.isEmpty()) continue
            val trip = group.trip
            // A trip with the same name and start date is reused instead of being added again.
            val existingTrip = existingTrips.firstOrNull {
                it.name == trip.name && it.startDate == trip.startDate
            }
            // The parsed trip is queued for adding only when no existing trip matches, and its own
            // id is used for the links.
            val tripId = existingTrip?.id ?: trip.id.also { newTrips += trip }
            // Link each referenced dive to the trip.
            for (diveId in referencedIds) {
                // The dive is reloaded for each id, so it carries the latest stored fields.
                val dive = repository.loadAllDives().firstOrNull { it.id == diveId } ?: continue
                repository.updateDive(dive.copy(tripId = tripId))
            }
        }
        // New trips are added only after every dive is linked: each add starts a recompute that
        // rewrites all dives as it read them.
        newTrips.forEach { tripStorage.add(it) }
        _allDives.value = repository.loadAllDivesIncludingDeleted()
        _trips.value = tripStorage.getAll()
    }

    /**
     * Match imported SSRF rows to an existing dive by id, external id or
     * normalized datetime.
     */
    private fun findImportConflictMatch(incoming: DiveLog, existing: List<DiveLog>): DiveLog? {
        // For example, an incoming externalId "X1" matches a stored dive whose id or externalId is
        // "X1", and an incoming time ending in "T10:15Z" matches a stored "T10:15:00".
        val incomingId         = incoming.id.trim()
        val incomingExternalId = incoming.externalId?.trim().orEmpty()
        val incomingDateTime   = normalizeDateTimeForMatch(incoming.datetime)

        return existing.firstOrNull { old ->
            // Only rows that block re-import can conflict.
            if (!old.blocksImportReimport()) return@firstOrNull false

            val oldId         = old.id.trim()
            val oldExternalId = old.externalId?.trim().orEmpty()
            val oldDateTime   = normalizeDateTimeForMatch(old.datetime)

            val idMatch = (incomingId.isNotBlank() && (incomingId == oldId || incomingId == oldExternalId)) ||
                (incomingExternalId.isNotBlank() && (incomingExternalId == oldId || incomingExternalId == oldExternalId))
            // Two null or unparseable times never count as a datetime match.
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
        // For example, "…T10:15:30.500Z" becomes "…T10:15:30", and "…T10:15+02:00" becomes
        // "…T10:15:00". Offsets are dropped rather than applied, so equal wall-clock times in
        // different zones match.
        if (raw.isNullOrBlank()) return null
        val cleaned = raw.trim()
            .removeSuffix("Z")
            .replace(Regex("[+-]\\d{2}:\\d{2}$"), "")
            .substringBefore('.')
        if (cleaned.isBlank()) return null
        // Pad minute-precision values with seconds.
        return if (Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}$""").matches(cleaned)) "$cleaned:00"
               else cleaned
    }

    fun dismissImportState() {
        _importState.value = ImportUiState.Idle
    }

    fun performSync() {
        // Syncing is set before the launch, so the UI shows it at once.
        _syncState.value = SyncUiState.Syncing
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val engine = SyncEngine(getApplication<Application>())
                val result = engine.sync("manual")
                // The when covers each SyncResult case and maps every non-success to a message;
                // Success also reloads dives and trips.
                _syncState.value = when (result) {
                    is SyncResult.Success -> {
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

    fun importFit(uri: Uri) {
        // Same re-entry guard as importSsrf.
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
                // A file that parses but has no dives gives an Error, not an empty preview.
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
                    val conflict = findImportConflictMatch(d, existing)
                    if (conflict != null) conflicts.add(DiveConflict(d, conflict)) else newDives.add(d)
                }
                // With no conflicts nothing is written yet; the dives wait in FitPreview until
                // confirmFitImport.
                if (conflicts.isEmpty()) {
                    _importState.value = ImportUiState.FitPreview(newDives)
                } else {
                    _importState.value = ImportUiState.ConflictReview(
                        autoImport = newDives,
                        conflicts = conflicts,
                        isFit = true
                    )
                }
            } catch (e: IllegalArgumentException) {
                _importState.value = ImportUiState.Error(e.message ?: "Invalid FIT file")
            } catch (e: Exception) {
                _importState.value = ImportUiState.Error("Failed to parse FIT file: ${e.message}")
            }
        }
    }

    fun confirmFitImport() {
        val state = _importState.value
        // Only a FitPreview state is committed. FIT imports carry no trip groups, so no trips are
        // created.
        if (state !is ImportUiState.FitPreview) return
        viewModelScope.launch(Dispatchers.IO) {
            try {
                repository.mergeDives("fit_import", state.dives)
                repository.renumberAllDives()
                _allDives.value = repository.loadAllDivesIncludingDeleted()
                _importState.value = ImportUiState.Success(
                    imported = state.dives.size, updated = 0, skipped = 0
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
            // For example, with two free slots and five URIs, copying stops after two successful
            // copies; a failed copy does not use up a slot.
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

    /**
     * Unlike addPhotos there is no slot limit here; URIs that fail to copy are left out of the
     * result.
     */
    suspend fun copyPhotosForNewDive(uris: List<Uri>, diveId: String): List<String> = withContext(Dispatchers.IO) {
        val ctx = getApplication<Application>()
        uris.mapNotNull { repository.copyPhotoToStorage(it, diveId, ctx) }
    }

    fun deletePhoto(path: String) {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The result of the file delete is ignored, so the path is removed from the dive
            // either way.
            File(path).delete()
            val updated = dive.copy(photos = dive.photos - path)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun resizeStampInBackground(stampFile: File) {
        viewModelScope.launch(Dispatchers.IO) {
            // Calls the top-level function of the same name in this package, on the IO dispatcher.
            com.welvavo.resizeStampInBackground(stampFile)
        }
    }

    fun saveDiveCenterStamp(path: String) {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // Any earlier stamp file is not deleted here; only the stored path changes.
            val updated = dive.copy(diveCenterStamp = path)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    fun deleteDiveCenterStamp() {
        val dive = _selectedDive.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // The stamp file is deleted before the path is cleared, and the dive is saved either
            // way.
            dive.diveCenterStamp?.let { File(it).delete() }
            val updated = dive.copy(diveCenterStamp = null)
            repository.updateDive(updated)
            _selectedDive.value = updated
            _allDives.value = repository.loadAllDivesIncludingDeleted()
        }
    }

    /**
     * This runs on the calling thread. Soft-deleted dives are left out, and each export overwrites
     * the same cache file.
     */
    fun exportSsrf(): Uri? {
        return try {
            val ctx = getApplication<Application>()
            val allDives = _allDives.value.filter { it.deletedAt == null }
            val content = SsrfExporter.export(allDives)
            val dir = File(ctx.cacheDir, "exports")
            dir.mkdirs()
            val file = File(dir, "welvavo_export.ssrf")
            file.writeText(content)
            // The authority must match a FileProvider declared for this package; any exception
            // along the way gives null.
            FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        } catch (_: Exception) {
            null
        }
    }
}
