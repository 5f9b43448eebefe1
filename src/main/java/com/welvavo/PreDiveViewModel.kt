/*
 * Backs the pre-dive briefing screen: it exposes StateFlows for permission, location, the active
 * briefing day, recorded and saved dive sites, trips, a SAC median, header marine weather,
 * hydration and oxygen-toxicity results, and fills them from storage classes on IO coroutines.
 * Most edits to the day go through updateActiveBriefing, which stores the changed day with
 * recomputed surface intervals and then republishes the day, the O2 results, hydration and
 * reminders. A briefing-storage change listener and a user-session collector both reload state, so
 * writes made elsewhere also reach the flows. Header weather comes from the next planned dive or
 * from the device location. It is read from a cache before the network service, then written back
 * into the day's header fields and each dive's workload and thermal defaults.
 */
package com.welvavo

import android.app.Application
import android.content.SharedPreferences
import android.location.Location
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * ViewModel for Pre-dive briefing screen.
 * Coordinates location, daily briefing (BriefingStorage), and dive sites (DiveSiteStorage).
 */
class PreDiveViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the RECORDED sites; the briefing lists only those updated in the last seven days.
     */
    private val syncedDiveSiteStorage = SyncedDiveSiteStorage(application)
    private val briefingStorage = BriefingStorage(application)
    private val tripStorage = TripStorage(application)
    private val diveSiteStorage = DiveSiteStorage(application)
    private val diveRepository = DiveRepository(application)
    private val marineWeatherService = MarineWeatherService()
    private val marineWeatherCache = MarineWeatherCache(application)
    /**
     * Used for the nearest-site search when header weather is synced from a planned dive that has
     * coordinates.
     */
    internal val siteService = DiveSiteService()
    private val hydrationStorage = HydrationStorage(application)
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)
    /**
     * Kept so onCleared can unregister it; a non-null value also stops observeBriefingChanges from
     * registering a second listener.
     */
    private var briefingListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * RECORDED sites whose updatedAt is within the last seven days, plus any whose updatedAt fails
     * to parse.
     */
    private val _briefingRecordedSites = MutableStateFlow<List<SyncedDiveSite>>(emptyList())
    val briefingRecordedSites: StateFlow<List<SyncedDiveSite>> = _briefingRecordedSites.asStateFlow()
    /**
     * The same sites grouped by local calendar date in the device zone, with the newest date
     * first.
     */
    private val _briefingRecordedSitesByDay = MutableStateFlow<Map<LocalDate, List<SyncedDiveSite>>>(emptyMap())
    val briefingRecordedSitesByDay: StateFlow<Map<LocalDate, List<SyncedDiveSite>>> = _briefingRecordedSitesByDay.asStateFlow()

    private val _permissionStatus = MutableStateFlow<PermissionStatus>(PermissionStatus.NotRequested)
    val permissionStatus: StateFlow<PermissionStatus> = _permissionStatus.asStateFlow()

    private val _locationStatus = MutableStateFlow<LocationStatus>(LocationStatus.Idle)
    val locationStatus: StateFlow<LocationStatus> = _locationStatus.asStateFlow()

    private val _activeBriefing = MutableStateFlow<BriefingDay?>(null)
    val activeBriefing: StateFlow<BriefingDay?> = _activeBriefing.asStateFlow()

    private val _savedDiveSites = MutableStateFlow<List<DiveSite>>(emptyList())
    val savedDiveSites: StateFlow<List<DiveSite>> = _savedDiveSites.asStateFlow()
    private val _trips = MutableStateFlow<List<DiveTrip>>(emptyList())
    val trips: StateFlow<List<DiveTrip>> = _trips.asStateFlow()
    /**
     * Median of up to ten of the most recent SAC values, or null when fewer than three exist.
     */
    private val _historicalAverageSacLMin = MutableStateFlow<Double?>(null)
    val historicalAverageSacLMin: StateFlow<Double?> = _historicalAverageSacLMin.asStateFlow()
    private val _headerWeather = MutableStateFlow<MarineWeather?>(null)
    val headerWeather: StateFlow<MarineWeather?> = _headerWeather.asStateFlow()
    private val _headerWeatherLoading = MutableStateFlow(false)
    val headerWeatherLoading: StateFlow<Boolean> = _headerWeatherLoading.asStateFlow()
    private val _headerWeatherError = MutableStateFlow<String?>(null)
    val headerWeatherError: StateFlow<String?> = _headerWeatherError.asStateFlow()
    /**
     * The one header-weather sync in flight; scheduling a new target cancels it.
     */
    private var headerWeatherJob: Job? = null
    /**
     * Key of the last header-weather target; an equal key skips a new sync unless it is forced.
     */
    private var lastHeaderWeatherTargetKey: String? = null
    /**
     * Set only through setHydrationProfile and passed to HydrationDomain.summarize, which may get
     * null here.
     */
    private var hydrationProfile: DiverProfile? = null
    private val _hydrationUiState = MutableStateFlow(BriefingHydrationUiState())
    val hydrationUiState: StateFlow<BriefingHydrationUiState> = _hydrationUiState.asStateFlow()
    /**
     * Rebuilt from the active day's dives on every publish of the day; entries may be null as
     * returned by OxygenToxicityEngine.compute.
     */
    private val _o2ToxicityResults = MutableStateFlow<List<OxygenToxicityEngine.DiveO2Result?>>(emptyList())
    val o2ToxicityResults: StateFlow<List<OxygenToxicityEngine.DiveO2Result?>> =
        _o2ToxicityResults.asStateFlow()
    private val appContext = application.applicationContext

    /**
     * Seeded with the current id, so the session flow's first emission for the same user does not
     * trigger a refresh.
     */
    private var lastObservedUserId: String? = UserSession.currentUserId

    /**
     * Each load starts its own coroutine, so apart from the briefing block these loads finish in
     * no fixed order.
     */
    init {
        loadBriefingRecordedSites()
        loadTrips()
        loadDiveSites()
        // Started on IO because it may create and store a new briefing day; the day is loaded after
        // it, so a load that ran first can't replace the new day with none.
        viewModelScope.launch(Dispatchers.IO) {
            ensureActiveBriefingDay()
            applyActiveBriefing(briefingStorage.getActive())
        }
        loadHistoricalAverageSac()
        refreshHydration()
        observeBriefingChanges()
        observeUserChanges()
    }

    /**
     * Only a Granted status lets recordLocation and syncHeaderEnvironmentFromCurrentLocation
     * proceed.
     */
    fun setPermissionGranted(granted: Boolean) {
        _permissionStatus.value = if (granted) PermissionStatus.Granted else PermissionStatus.Denied
    }

    fun setPermissionPermanentlyDenied() {
        _permissionStatus.value = PermissionStatus.PermanentlyDenied
    }

    /**
     * Callbacks run on the Default-dispatcher coroutine, not on the main thread. The exception is
     * the permission failure, which calls onError at once on the caller's thread.
     */
    fun recordLocation(
        onSuccess: (lat: Double, lon: Double) -> Unit = { _, _ -> },
        onError: (message: String) -> Unit = {}
    ) {
        // Checks only the stored status, so the screen must report the runtime permission result
        // through setPermissionGranted first.
        if (_permissionStatus.value != PermissionStatus.Granted) {
            onError("Permission not granted")
            return
        }
        viewModelScope.launch(Dispatchers.Default) {
            try {
                _locationStatus.value = LocationStatus.Recording
                // Turns the location Task into a suspension. A failed task resumes with null, so
                // it gets the same "Unable to obtain location" message as a missing fix.
                val location = suspendCancellableCoroutine<Location?> { cont ->
                    fusedLocationClient
                        .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                        .addOnSuccessListener { l: Location? -> cont.resume(l) }
                        .addOnFailureListener { cont.resume(null) }
                }
                if (location != null) {
                    // A fix that CoordinateValidation rejects becomes an Error status, and
                    // onSuccess is not called.
                    val validationError = CoordinateValidation.error(location.latitude, location.longitude)
                    if (validationError != null) {
                        _locationStatus.value = LocationStatus.Error(validationError)
                        onError(validationError)
                        return@launch
                    }
                    _locationStatus.value = LocationStatus.Success
                    onSuccess(location.latitude, location.longitude)
                    Log.i(TAG, "Location recorded: ${location.latitude}, ${location.longitude}")
                } else {
                    val msg = "Unable to obtain location. Ensure GPS is enabled."
                    _locationStatus.value = LocationStatus.Error(msg)
                    onError(msg)
                }
            } catch (e: Exception) {
                val msg = "Location error: ${e.message}"
                Log.e(TAG, msg, e)
                _locationStatus.value = LocationStatus.Error(msg)
                onError(msg)
            }
        }
    }

    /**
     * Invalid coordinates only set an Error location status; nothing is stored.
     */
    fun saveLocationAsDiveSite(latitude: Double, longitude: Double, name: String) {
        val validationError = CoordinateValidation.error(latitude, longitude)
        if (validationError != null) {
            _locationStatus.value = LocationStatus.Error(validationError)
            return
        }
        // A blank or whitespace-only name falls back to the dated default name; other names are
        // stored trimmed.
        val siteName = name.trim().ifBlank { defaultDiveSiteName() }
        viewModelScope.launch(Dispatchers.IO) {
            // A failed upsert is swallowed here, and the recorded-site list is still reloaded.
            runCatching {
                syncedDiveSiteStorage.upsert(
                    SyncedDiveSiteKind.RECORDED,
                    null,
                    siteName,
                    "",
                    latitude,
                    longitude
                )
            }
            loadBriefingRecordedSites()
        }
        // Reset to Idle right away, while the save is still running on IO.
        _locationStatus.value = LocationStatus.Idle
    }

    /**
     * Month abbreviation follows the device's default locale, and the date is the device's current
     * date.
     */
    fun defaultDiveSiteName(): String =
        "Dive Site – ${LocalDate.now().format(DateTimeFormatter.ofPattern("d MMM yyyy"))}"

    private fun loadBriefingRecordedSites() {
        viewModelScope.launch(Dispatchers.IO) {
            // The cutoff includes the time of day: exactly seven days before this moment.
            val cutoff = OffsetDateTime.now().minusDays(7)
            val sites = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.RECORDED)
                .filter { site ->
                            runCatching { OffsetDateTime.parse(site.updatedAt).isAfter(cutoff) }.getOrDefault(true)
                }
            _briefingRecordedSites.value = sites
            // Each site goes under the device-zone date of its updatedAt; a timestamp that fails
            // to parse is grouped under today.
            _briefingRecordedSitesByDay.value = sites
                .groupBy { savedAt ->
                    runCatching {
                        OffsetDateTime.parse(savedAt.updatedAt).atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
                    }.getOrDefault(LocalDate.now())
                }
                .toSortedMap(compareByDescending { it })
        }
    }

    private fun loadBriefing() {
        viewModelScope.launch(Dispatchers.IO) {
            applyActiveBriefing(briefingStorage.getActive())
        }
    }

    /**
     * The collect runs for the life of viewModelScope. A change of id, including a sign-out to
     * null, reloads every flow through refresh.
     */
    private fun observeUserChanges() {
        viewModelScope.launch(Dispatchers.IO) {
            UserSession.currentUser.collect { user ->
                val nextUserId = user?.id
                val didUserChange = lastObservedUserId != nextUserId
                if (!didUserChange) return@collect
                lastObservedUserId = nextUserId
                refresh()
            }
        }
    }

    /**
     * Only active or archived briefing keys trigger a reload; each relevant change launches its
     * own read of the active day.
     */
    private fun observeBriefingChanges() {
        if (briefingListener != null) return
        briefingListener = briefingStorage.addChangeListener { key ->
            val relevant = briefingStorage.isActiveKey(key) || briefingStorage.isArchivedKey(key)
            if (relevant) {
                viewModelScope.launch(Dispatchers.IO) {
                    applyActiveBriefing(briefingStorage.getActive())
                }
            }
        }
    }

    /**
     * Header weather is rebuilt from the day's stored header fields. When all nine are null, or
     * there is no day, it becomes null; otherwise a missing wave height or current velocity is
     * shown as 0.0.
     */
    private fun applyActiveBriefing(active: BriefingDay?) {
        _activeBriefing.value = active
        _o2ToxicityResults.value = OxygenToxicityEngine.compute(active?.dives.orEmpty())
        _headerWeather.value = if (active == null || (
            active.headerWaveHeightM == null &&
                active.headerWaveDirectionDeg == null &&
                active.headerCurrentVelocityMs == null &&
                active.headerCurrentDirectionDeg == null &&
                active.headerWindSpeedKt == null &&
                active.headerWindGustKt == null &&
                active.headerWindDirectionDeg == null &&
                active.headerWaterTempC == null &&
                active.headerAirTempC == null
            )
        ) null else {
            MarineWeather(
                waveHeightM = active.headerWaveHeightM ?: 0.0,
                waveDirectionDeg = active.headerWaveDirectionDeg,
                currentVelocityMs = active.headerCurrentVelocityMs ?: 0.0,
                currentDirectionDeg = active.headerCurrentDirectionDeg,
                windSpeedKt = active.headerWindSpeedKt,
                windGustKt = active.headerWindGustKt,
                windDirectionDeg = active.headerWindDirectionDeg,
                waterTemperatureC = active.headerWaterTempC,
                airTemperatureC = active.headerAirTempC
            )
        }
        // Re-targets header weather for the day just published; this is skipped when the target
        // key has not changed.
        scheduleHeaderEnvironmentSyncFromNextPlannedDive(active)
    }

    private fun loadDiveSites() {
        viewModelScope.launch(Dispatchers.IO) {
            _savedDiveSites.value = diveSiteStorage.getAll()
        }
    }

    /**
     * Header sync is scheduled again after trips load, because the trip location is part of the
     * target key and feeds the site search query.
     */
    private fun loadTrips() {
        viewModelScope.launch(Dispatchers.IO) {
            _trips.value = tripStorage.getAll()
            scheduleHeaderEnvironmentSyncFromNextPlannedDive(_activeBriefing.value)
        }
    }

    private fun loadHistoricalAverageSac() {
        viewModelScope.launch(Dispatchers.IO) {
            // Dives are ordered newest first and those without sacLMin are dropped before ten are
            // taken. For 14, 18, 16, 20 the sorted list is 14, 16, 18, 20, mid is 2, and the
            // median is (16+18)/2 = 17.0; for 12, 15, 30 it is 15.
            val sacValues = diveRepository.loadAllDives()
                .asSequence()
                .sortedByDescending { it.datetime }
                .mapNotNull { it.sacLMin }
                .take(10)
                .toList()

            val median = if (sacValues.size >= 3) {
                val sorted = sacValues.sorted()
                val mid = sorted.size / 2
                if (sorted.size % 2 == 0) (sorted[mid - 1] + sorted[mid]) / 2.0 else sorted[mid]
            } else {
                null
            }
            _historicalAverageSacLMin.value = median
        }
    }

    /**
     * Unregisters the storage listener and cancels any header-weather job before the scope is torn
     * down.
     */
    override fun onCleared() {
        briefingListener?.let { briefingStorage.removeChangeListener(it) }
        briefingListener = null
        headerWeatherJob?.cancel()
        super.onCleared()
    }

    /**
     * Forced, so the same target is fetched again even when its key matches the last one.
     */
    fun syncHeaderEnvironmentFromNextPlannedDive() {
        scheduleHeaderEnvironmentSyncFromNextPlannedDive(
            day = _activeBriefing.value,
            force = true
        )
    }

    /**
     * Candidates are dives with PLANNED status or no linked log, in order. The first whose date
     * and time is now or later is chosen; a blank or unparseable date counts as today, and an
     * unparseable time drops that dive from this pass. With dives today at 08:00 and 09:00 and the
     * time now 08:30, the 09:00 dive is chosen. At 10:00 neither is ahead, so the first candidate
     * is chosen; with no candidates at all the method returns.
     */
    private fun scheduleHeaderEnvironmentSyncFromNextPlannedDive(
        day: BriefingDay?,
        force: Boolean = false
    ) {
        val briefing = day ?: return
        val nowDateTime = java.time.LocalDateTime.now()
        val today = nowDateTime.toLocalDate()
        val nextPlanned = briefing.dives
            .asSequence()
            .filter { it.status == BriefingDiveStatus.PLANNED || it.linkedDiveLogId == null }
            .sortedBy { it.order }
            .mapNotNull { dive ->
                val diveTime = parseHydrationDiveTime(dive.startTimeLocal) ?: return@mapNotNull null
                val diveDate = dive.dateLocal?.takeIf { it.isNotBlank() }?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() } ?: today
                val diveDateTime = diveDate.atTime(diveTime)
                dive to diveDateTime
            }
            .firstOrNull { (_, diveDateTime) -> !diveDateTime.isBefore(nowDateTime) }
            ?.first
            ?: briefing.dives
                .asSequence()
                .filter { it.status == BriefingDiveStatus.PLANNED || it.linkedDiveLogId == null }
                .sortedBy { it.order }
                .firstOrNull()
            ?: return
        // The trip's trimmed location, or an empty string. When the trips flow is still empty,
        // storage is read on the caller's thread.
        val tripName = briefing.tripId?.let { id ->
            (_trips.value.takeIf { it.isNotEmpty() } ?: tripStorage.getAll())
                .firstOrNull { it.id == id }
                ?.location
                ?.trim()
        }.orEmpty()
        val siteName = nextPlanned.siteName.trim()
        // The key holds coordinates only when both are present, so moving a dive's site or
        // renaming it re-targets the sync.
        val target = if (nextPlanned.latitude != null && nextPlanned.longitude != null) {
            "next:${nextPlanned.latitude},${nextPlanned.longitude}:$siteName:$tripName"
        } else {
            "next:$siteName:$tripName"
        }
        // The key check, key write and job swap happen together under the view model's monitor,
        // because callers arrive from different threads.
        synchronized(this) {
        if (!force && target == lastHeaderWeatherTargetKey) return
        lastHeaderWeatherTargetKey = target
        // Cancelling the older job keeps its later result from overwriting weather for the new
        // target.
        headerWeatherJob?.cancel()
        headerWeatherJob = viewModelScope.launch(Dispatchers.IO) {
            _headerWeatherLoading.value = true
            _headerWeatherError.value = null
            // With coordinates, the nearest search hit is used, querying by site name or by trip
            // location when the name is blank. Without coordinates, or with no hit, the dive's own
            // coordinates or the geocoded site name and trip label are used.
            val siteLookup = nextPlanned.latitude?.let { lat ->
                nextPlanned.longitude?.let { lon ->
                    siteService.searchSites(
                        query = siteName.ifBlank { tripName },
                        latitude = lat,
                        longitude = lon,
                        limit = 8
                    ).firstOrNull()
                }
            } ?: run {
                _headerWeatherLoading.value = false
                // Loading is cleared before handing off to the four-argument
                // syncHeaderEnvironmentFromNextPlannedDive, which receives the dive, both trimmed
                // names and this view model.
                syncHeaderEnvironmentFromNextPlannedDive(nextPlanned, siteName, tripName, this@PreDiveViewModel)
                return@launch
            }

            // Past the fallback branch siteLookup is a search hit, so its coordinates take
            // precedence over the dive's own.
            val resolvedLat = siteLookup?.latitude ?: nextPlanned.latitude
            val resolvedLon = siteLookup?.longitude ?: nextPlanned.longitude
            if (resolvedLat == null || resolvedLon == null) {
                _headerWeatherLoading.value = false
                _headerWeatherError.value = "Unable to resolve a specific site for ${siteName.ifBlank { tripName }}."
                return@launch
            }
            // A cached entry is used first; only a non-null fetch result is written to the cache.
            val weather = marineWeatherCache.get(resolvedLat, resolvedLon)
                ?: marineWeatherService.fetch(resolvedLat, resolvedLon)?.also { fetched ->
                    marineWeatherCache.put(resolvedLat, resolvedLon, fetched)
                }
            if (weather == null) {
                _headerWeatherLoading.value = false
                _headerWeatherError.value = "Unable to fetch marine weather for ${siteLookup?.name ?: siteName.ifBlank { tripName }}."
                return@launch
            }
            _headerWeather.value = weather
            // Pushes the weather into each dive's workload and thermal defaults and into the day's
            // header fields.
            applyHeaderEnvironmentDefaults(weather)
            _headerWeatherLoading.value = false
        }
        }
    }

    /**
     * The site is soft-deleted and the seven-day list is reloaded, so it leaves the briefing.
     */
    fun deleteBriefingDiveSite(id: String) {
        viewModelScope.launch(Dispatchers.IO) {
            syncedDiveSiteStorage.softDelete(id)
            loadBriefingRecordedSites()
        }
    }

    /**
     * Blocks the calling thread until the IO read returns.
     */
    fun getBriefingDiveSiteById(id: String): SyncedDiveSite? {
        return runBlocking(Dispatchers.IO) { syncedDiveSiteStorage.getById(id) }
    }

    /**
     * Runs on the caller's thread because storage is read directly. An existing day is published
     * as it is, without recomputing the O2 results; creating a new day also reschedules reminders.
     */
    fun ensureActiveBriefingDay() {
        val active = briefingStorage.getActive()
        if (active != null) {
            _activeBriefing.value = active
            return
        }
        _activeBriefing.value = briefingStorage.startNewBriefingDay()
        scheduleReminders()
    }

    fun startNewBriefingDay() {
        viewModelScope.launch(Dispatchers.IO) {
            _activeBriefing.value = briefingStorage.startNewBriefingDay()
            scheduleReminders()
        }
    }

    /**
     * After archiving, the flow shows whatever storage reports as active, which may be null.
     */
    fun archiveActiveBriefing() {
        viewModelScope.launch(Dispatchers.IO) {
            briefingStorage.archiveActive()
            _activeBriefing.value = briefingStorage.getActive()
            scheduleReminders()
        }
    }

    fun updateBriefingHeaderLocation(latitude: Double?, longitude: Double?) {
        // Only a cleared pair or a complete, valid pair is stored.
        if (!((latitude == null && longitude == null) ||
            (latitude != null && longitude != null && CoordinateValidation.isValid(latitude, longitude)))
        ) {
            // Half pairs and invalid pairs are dropped without any status or error.
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day ->
                day.copy(headerLatitude = latitude, headerLongitude = longitude)
            }
        }
    }

    fun setBriefingTripContext(tripId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day -> day.copy(tripId = tripId) }
        }
    }

    /**
     * The header fields are stored on IO, while the header weather flow below is set at once on
     * the caller's thread, before the store finishes.
     */
    fun updateBriefingHeaderEnvironment(
        waveHeightM: Double?,
        waveDirectionDeg: Double?,
        currentVelocityMs: Double?,
        currentDirectionDeg: Double?,
        windSpeedKt: Double? = null,
        windGustKt: Double? = null,
        windDirectionDeg: Double? = null,
        waterTempC: Double?,
        airTempC: Double? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day ->
                day.copy(
                    headerWaveHeightM = waveHeightM,
                    headerWaveDirectionDeg = waveDirectionDeg,
                    headerCurrentVelocityMs = currentVelocityMs,
                    headerCurrentDirectionDeg = currentDirectionDeg,
                    headerWindSpeedKt = windSpeedKt,
                    headerWindGustKt = windGustKt,
                    headerWindDirectionDeg = windDirectionDeg,
                    headerWaterTempC = waterTempC,
                    headerAirTempC = airTempC
                )
            }
        }
        // If any field is non-null the header shows a MarineWeather, with missing wave height and
        // current velocity as 0.0; if all are null it is cleared.
        _headerWeather.value = if (
            waveHeightM != null ||
            waveDirectionDeg != null ||
            currentVelocityMs != null ||
            currentDirectionDeg != null ||
            windSpeedKt != null ||
            windGustKt != null ||
            windDirectionDeg != null ||
            waterTempC != null ||
            airTempC != null
        ) {
            MarineWeather(
                waveHeightM = waveHeightM ?: 0.0,
                waveDirectionDeg = waveDirectionDeg,
                currentVelocityMs = currentVelocityMs ?: 0.0,
                currentDirectionDeg = currentDirectionDeg,
                waterTemperatureC = waterTempC,
                windSpeedKt = windSpeedKt,
                windGustKt = windGustKt,
                windDirectionDeg = windDirectionDeg,
                airTemperatureC = airTempC
            )
        } else null
    }

    /**
     * Checked here as well so the header error shows the message; recordLocation's own check would
     * report through onError instead.
     */
    fun syncHeaderEnvironmentFromCurrentLocation() {
        if (_permissionStatus.value != PermissionStatus.Granted) {
            _headerWeatherError.value = "Location permission not granted"
            return
        }
        _headerWeatherError.value = null
        recordLocation(
            onSuccess = { lat, lon -> syncHeaderEnvironmentForLocation(lat, lon) },
            onError = { msg -> _headerWeatherError.value = msg }
        )
    }

    /**
     * The header location is stored and the weather is fetched in separate coroutines, so they
     * finish in no fixed order.
     */
    fun syncHeaderEnvironmentForLocation(latitude: Double, longitude: Double) {
        if (CoordinateValidation.error(latitude, longitude) != null) {
            _headerWeatherError.value = CoordinateValidation.error(latitude, longitude)
            return
        }
        updateBriefingHeaderLocation(latitude, longitude)
        viewModelScope.launch(Dispatchers.IO) {
            _headerWeatherLoading.value = true
            _headerWeatherError.value = null
            val weather = marineWeatherCache.get(latitude, longitude)
                ?: marineWeatherService.fetch(latitude, longitude)?.also { fetched ->
                    marineWeatherCache.put(latitude, longitude, fetched)
                }
            if (weather == null) {
                _headerWeatherLoading.value = false
                _headerWeatherError.value = "Unable to fetch marine weather for this location."
                return@launch
            }
            _headerWeather.value = weather
            applyHeaderEnvironmentDefaults(weather)
            _headerWeatherLoading.value = false
        }
    }

    fun addBriefingDive() {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day ->
                val baseDate = runCatching { Instant.parse(day.startedAt) }.getOrNull()
                    ?.let { started ->
                        started.atZone(ZoneId.systemDefault()).toLocalDate()
                    }
                    ?: LocalDate.now()
                val intervalMinutes = DEFAULT_SURFACE_INTERVAL_MINUTES.coerceAtLeast(0)
                // Dives are paired two per calendar day: odd orders at 08:00, even orders 08:00
                // plus the interval. Order 3 gives a day offset of (4/2 - 1) = 1, so it falls on
                // the next day at 08:00. Order 4 also has offset 1 and, with the 60-minute
                // default, starts at 09:00.
                val nextOrder = day.dives.size + 1
                val targetDate = baseDate.plusDays(((nextOrder + 1) / 2 - 1).toLong())
                val targetMinute = if (nextOrder % 2 == 1) 8 * 60 else (8 * 60) + intervalMinutes
                val hours = (targetMinute / 60).coerceAtLeast(0)
                val minutes = (targetMinute % 60).coerceIn(0, 59)
                val startTimeLocal = "%02d:%02d".format(hours, minutes)
                day.copy(
                    dives = day.dives + BriefingDive(
                        order = day.dives.size + 1,
                        dateLocal = targetDate.toString(),
                        startTimeLocal = startTimeLocal,
                        surfaceIntervalMin = intervalMinutes.toString(),
                        workload = Workload.LIGHT,
                        thermalComfort = ThermalComfort.WARM,
                        siteName = "",
                        status = BriefingDiveStatus.PLANNED
                    )
                )
            }
        }
    }

    /**
     * An empty dive list is stored unchanged; the day is still written and republished.
     */
    fun removeLastBriefingDive() {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day ->
                if (day.dives.isEmpty()) day else day.copy(dives = day.dives.dropLast(1))
            }
        }
    }

    /**
     * A dive id that does not match changes no dive, but the day is still stored with recomputed
     * intervals and republished.
     */
    fun updateBriefingDive(briefingDiveId: String, transform: (BriefingDive) -> BriefingDive) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { day ->
                day.copy(
                    dives = day.dives.map { dive ->
                        if (dive.id == briefingDiveId) transform(dive) else dive
                    }
                )
            }
        }
    }

    /**
     * Bypasses updateActiveBriefing, so surface intervals and hydration are not recomputed here; a
     * null result from storage leaves every flow unchanged.
     */
    fun markBriefingDiveLinked(briefingDiveId: String, diveLogId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            briefingStorage.markDiveLinked(briefingDiveId, diveLogId)?.let { updated ->
                _activeBriefing.value = updated
                _o2ToxicityResults.value = OxygenToxicityEngine.compute(updated.dives)
                scheduleReminders()
            }
        }
    }

    /**
     * Matches within 50 metres by default, as returned by diveSiteStorage.findNearby.
     */
    suspend fun findNearbyDiveSites(latitude: Double, longitude: Double, radiusMeters: Double = 50.0): List<DiveSiteMatch> {
        return withContext(Dispatchers.IO) {
            diveSiteStorage.findNearby(latitude, longitude, radiusMeters)
        }
    }

    fun saveOrAttachDiveSiteForBriefingDive(
        briefingDiveId: String,
        latitude: Double,
        longitude: Double,
        siteName: String?,
        forceCreateSeparate: Boolean = false
    ) {
        val validationError = CoordinateValidation.error(latitude, longitude)
        if (validationError != null) {
            _locationStatus.value = LocationStatus.Error(validationError)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Uses a 50-metre merge radius, and forceCreateSeparate is passed through. The
            // returned site may be an existing one, whose id, name and coordinates the dive then
            // takes.
            val site = diveSiteStorage.saveOrMergeNearby(
                latitude,
                longitude,
                siteName,
                forceCreateSeparate,
                50.0
            )
            _savedDiveSites.value = diveSiteStorage.getAll()

            updateActiveBriefing { day ->
                day.copy(
                    dives = day.dives.map { dive ->
                        if (dive.id == briefingDiveId) {
                            dive.copy(
                                siteId = site.id,
                                siteName = site.name,
                                latitude = site.latitude,
                                longitude = site.longitude
                            )
                        } else dive
                    }
                )
            }
            // Uses the saved site's coordinates, which differ from the arguments when a nearby
            // site was merged.
            syncDiveEnvironmentDefaultsForLocation(
                briefingDiveId = briefingDiveId,
                latitude = site.latitude,
                longitude = site.longitude
            )
        }
    }

    fun renameDiveSite(siteId: String, newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result changes nothing. Otherwise only dives linked by siteId take the
            // new name.
            diveSiteStorage.renameSite(siteId, newName)?.let { updatedSite ->
                _savedDiveSites.value = diveSiteStorage.getAll()
                updateActiveBriefing(RenameWishlistSiteDay(siteId, updatedSite))
            }
        }
    }

    /**
     * Reloads the active day with loadBriefing, which does not create a new day when none is
     * active.
     */
    fun refresh() {
        loadBriefingRecordedSites()
        loadBriefing()
        loadTrips()
        loadDiveSites()
        loadHistoricalAverageSac()
        refreshHydration()
    }

    fun setHydrationProfile(profile: DiverProfile?) {
        hydrationProfile = profile
        refreshHydration()
    }

    /**
     * The glass count is changed first, and refreshHydration then reads it back in its own
     * coroutine.
     */
    fun addHydrationGlass() {
        viewModelScope.launch(Dispatchers.IO) {
            hydrationStorage.incrementGlass()
            refreshHydration()
        }
    }

    fun removeHydrationGlass() {
        viewModelScope.launch(Dispatchers.IO) {
            hydrationStorage.decrementGlass()
            refreshHydration()
        }
    }

    /**
     * The value is applied to the active day through the AlcoholUnitsLast12hUpdate transform
     * passed to updateActiveBriefing.
     */
    fun setAlcoholUnitsLast12h(value: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing(AlcoholUnitsLast12hUpdate(value))
        }
    }

    fun setCaffeineServingsLast8h(value: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing(CaffeineServingsLast8hUpdate(value))
        }
    }

    /**
     * Uses the published day and falls back to a storage read. With no day, planned bottom minutes
     * and heat exposure hours are 0. A null summary yields a state with hasTarget false, showing
     * only intake and the alcohol and caffeine counts.
     */
    fun refreshHydration() {
        viewModelScope.launch(Dispatchers.IO) {
            val daily = hydrationStorage.getToday()
            val dayFromState = _activeBriefing.value
            val day = dayFromState ?: briefingStorage.getActive()
            val trip = day?.tripId?.let { id ->
                (_trips.value.takeIf { it.isNotEmpty() } ?: tripStorage.getAll())
                    .firstOrNull { it.id == id }
            }
            val dives = day?.dives.orEmpty()
            val totalPlannedMinutes = if (day != null) HydrationDomain.totalPlannedBottomMinutes(dives) else 0
            val estimatedSurfaceHours = if (day != null) estimateHeatExposureHours(day) else 0.0
            val hydrationSummary = HydrationDomain.summarize(
                profile = hydrationProfile,
                trip = trip,
                totalBottomMinutes = totalPlannedMinutes,
                heatExposureHours = estimatedSurfaceHours,
                consumedMl = daily.consumedMl
            )
            val uiState = if (hydrationSummary != null) {
                val nowDateTime = java.time.LocalDateTime.now()
                val now = nowDateTime.toLocalTime()
                val today = nowDateTime.toLocalDate()
                // Uses the same dive selection as the header-weather sync: the first PLANNED or
                // unlinked dive that is now or later.
                val upcomingDive = day?.dives
                    ?.asSequence()
                    ?.filter { it.status == BriefingDiveStatus.PLANNED || it.linkedDiveLogId == null }
                    ?.sortedBy { it.order }
                    ?.mapNotNull { dive ->
                        val diveTime = parseHydrationDiveTime(dive.startTimeLocal) ?: return@mapNotNull null
                        val diveDate = dive.dateLocal?.takeIf { it.isNotBlank() }?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() } ?: today
                        val diveDateTime = diveDate.atTime(diveTime)
                        dive to diveDateTime
                    }
                    ?.firstOrNull { (_, diveDateTime) -> !diveDateTime.isBefore(nowDateTime) }
                    ?.first
                // When no dive is ahead, the first candidate's order is still shown, but readiness
                // gets a null dive time.
                val nextDive = upcomingDive
                    ?: day?.dives
                        ?.asSequence()
                        ?.filter { it.status == BriefingDiveStatus.PLANNED || it.linkedDiveLogId == null }
                        ?.sortedBy { it.order }
                        ?.firstOrNull()
                // Readiness only uses a start time when a dive is still ahead.
                val nextDiveTime = upcomingDive?.let { parseHydrationDiveTime(it.startTimeLocal) }
                val trajectory = HydrationDomain.computeTrajectory(
                    targetMl = hydrationSummary.contextualTargetMl,
                    consumedMl = hydrationSummary.consumedMl,
                    nowLocalTime = now
                )
                val readiness = HydrationDomain.computeReadinessForNextDive(
                    targetMl = hydrationSummary.contextualTargetMl,
                    consumedMl = hydrationSummary.consumedMl,
                    nowLocalTime = now,
                    nextDiveLocalTime = nextDiveTime,
                    alcoholUnitsLast12h = day?.alcoholUnitsLast12h ?: 0.0,
                    caffeineServingsLast8h = day?.caffeineServingsLast8h ?: 0.0
                )
                BriefingHydrationUiState(
                    consumedMl = hydrationSummary.consumedMl,
                    consumedGlasses = daily.glasses,
                    targetMl = hydrationSummary.contextualTargetMl,
                    targetGlasses = hydrationSummary.targetGlasses,
                    remainingMl = hydrationSummary.remainingMl,
                    completionPercent = hydrationSummary.completionPercent,
                    hasTarget = true,
                    expectedByNowMl = trajectory.expectedByNowMl,
                    trajectoryRatio = trajectory.trajectoryRatio,
                    trajectoryStatus = trajectory.trajectoryStatus,
                    hydrationDeficitMl = readiness.hydrationDeficitMl,
                    nextDiveOrder = nextDive?.order,
                    nextDiveCatchUpMl = readiness.nextDiveCatchUpMl,
                    nextDiveStatus = readiness.nextDiveStatus,
                    alcoholUnitsLast12h = day?.alcoholUnitsLast12h ?: 0.0,
                    caffeineServingsLast8h = day?.caffeineServingsLast8h ?: 0.0
                )
            } else {
                BriefingHydrationUiState(
                    consumedMl = daily.consumedMl,
                    consumedGlasses = daily.glasses,
                    hasTarget = false,
                    alcoholUnitsLast12h = day?.alcoholUnitsLast12h ?: 0.0,
                    caffeineServingsLast8h = day?.caffeineServingsLast8h ?: 0.0
                )
            }
            _hydrationUiState.value = uiState
        }
    }

    /**
     * Storage is called on the caller's thread, so callers launch this on IO. Every successful
     * update republishes the day and the O2 results, refreshes hydration and reschedules
     * reminders.
     */
    private fun updateActiveBriefing(transform: (BriefingDay) -> BriefingDay): BriefingDay {
        if (_activeBriefing.value == null) {
            ensureActiveBriefingDay()
        }
        // Surface intervals are derived after the caller's transform, so a transform's own
        // surfaceIntervalMin is overwritten for dives that are not first and not LINKED.
        val updated = briefingStorage.updateActive { current ->
            withDerivedSurfaceIntervals(transform(current))
        } ?: run {
            // When updateActive returns null, the existing or a newly started day is transformed
            // and upserted. A new day is published and reminders are scheduled first, so the flow
            // is not left null.
            val fallback = briefingStorage.getActive() ?: briefingStorage.startNewBriefingDay().also {
                _activeBriefing.value = it
                scheduleReminders()
            }
            briefingStorage.upsertActive(withDerivedSurfaceIntervals(transform(fallback)))
        }
        _activeBriefing.value = updated
        _o2ToxicityResults.value = OxygenToxicityEngine.compute(updated.dives)
        refreshHydration()
        scheduleReminders()
        return updated
    }

    /**
     * Runs against the application context, so it does not hold a reference to the screen.
     */
    private fun scheduleReminders() {
        viewModelScope.launch(Dispatchers.IO) {
            ReminderScheduler.scheduleAll(appContext)
        }
    }

    /**
     * Accepts zero-padded and single-digit hours, so "08:30" and "8:30" both parse; blank or other
     * forms give null.
     */
    private fun parseHydrationDiveTime(value: String): java.time.LocalTime? {
        val normalized = value.trim()
        if (normalized.isBlank()) return null
        return runCatching { java.time.LocalTime.parse(normalized, DateTimeFormatter.ofPattern("HH:mm")) }
            .getOrNull()
            ?: runCatching { java.time.LocalTime.parse(normalized, DateTimeFormatter.ofPattern("H:mm")) }.getOrNull()
    }

    /**
     * Recomputes each dive's surfaceIntervalMin as the gap between the end of the dive before it and its own
     * start. The first dive and LINKED dives keep their stored value.
     */
    private fun withDerivedSurfaceIntervals(day: BriefingDay): BriefingDay {
        val fmt = DateTimeFormatter.ofPattern("HH:mm")
        val updatedDives = day.dives.mapIndexed { index, current ->
            if (index == 0) return@mapIndexed current
            if (current.status == BriefingDiveStatus.LINKED) return@mapIndexed current

            val previous = day.dives[index - 1]
            // Only the two-digit HH:mm form parses here, so a start written as "9:00" leaves this
            // dive's surfaceIntervalMin cleared to "".
            val previousStart = runCatching { java.time.LocalTime.parse(previous.startTimeLocal, fmt) }.getOrNull()
            // A timeMin that is missing, not a number or negative counts as 0 minutes.
            val previousDuration = previous.timeMin.toIntOrNull()?.coerceAtLeast(0) ?: 0

            val currentStart = runCatching { java.time.LocalTime.parse(current.startTimeLocal, fmt) }.getOrNull()
            if (previousStart == null || currentStart == null) {
                return@mapIndexed current.copy(surfaceIntervalMin = "")
            }

            // A blank or unparseable date counts as today for both dives.
            val prevDate = previous.dateLocal?.takeIf { it.isNotBlank() }
                ?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
                ?: java.time.LocalDate.now()
            val currDate = current.dateLocal?.takeIf { it.isNotBlank() }
                ?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
                ?: java.time.LocalDate.now()
            val prevEnd = prevDate.atTime(previousStart).plusMinutes(previousDuration.toLong())
            val currentStartDateTime = currDate.atTime(currentStart)
            // Previous 08:00 for 45 minutes and current 09:30 on the same date give an end of
            // 08:45 and a gap of 45. An overlap clamps to 0.
            val gap = java.time.Duration.between(prevEnd, currentStartDateTime).toMinutes().toInt().coerceAtLeast(0)
            current.copy(surfaceIntervalMin = gap.toString())
        }
        return day.copy(dives = updatedDives)
    }

    /**
     * HEAVY when waves exceed 1.5 m or the current exceeds 0.2572; a null value counts as 0, so
     * missing data gives LIGHT.
     */
    private fun mapHeaderToWorkload(waveHeightM: Double?, currentVelocityMs: Double?): Workload {
        val hasHighWave = (waveHeightM ?: 0.0) > 1.5
        val hasStrongCurrent = (currentVelocityMs ?: 0.0) > 0.2572
        return if (hasHighWave || hasStrongCurrent) Workload.HEAVY else Workload.LIGHT
    }

    /**
     * A water temperature of 18.0 gives CHILLED; below 15.0 gives COLD; 22.0 or more, or no
     * reading, gives WARM.
     */
    private fun mapHeaderToThermal(waterTempC: Double?): ThermalComfort {
        return when {
            waterTempC == null -> ThermalComfort.WARM
            waterTempC < 15.0 -> ThermalComfort.COLD
            waterTempC < 22.0 -> ThermalComfort.CHILLED
            else -> ThermalComfort.WARM
        }
    }

    /**
     * Makes two successive stored updates: first each dive is passed through
     * DiveEnvironmentDefaultsUpdate, then the header fields are set from the same weather.
     */
    private fun applyHeaderEnvironmentDefaults(weather: MarineWeather) {
        updateActiveBriefing { day ->
            day.copy(
                dives = day.dives.map { dive ->
                    DiveEnvironmentDefaultsUpdate(this@PreDiveViewModel, weather)(dive)
                }
            )
        }
        // Stored after the dives' update, so the header fields are on the day that the listener reloads.
        updateBriefingHeaderEnvironment(
            weather.waveHeightM, weather.waveDirectionDeg, weather.currentVelocityMs, weather.currentDirectionDeg,
            weather.windSpeedKt, weather.windGustKt, weather.windDirectionDeg, weather.waterTemperatureC, weather.airTemperatureC
        )
    }

    /**
     * A cache miss followed by a failed fetch leaves the dive unchanged, with no error shown.
     */
    private fun syncDiveEnvironmentDefaultsForLocation(
        briefingDiveId: String,
        latitude: Double,
        longitude: Double
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val weather = marineWeatherCache.get(latitude, longitude)
                ?: marineWeatherService.fetch(latitude, longitude)?.also { fetched ->
                    marineWeatherCache.put(latitude, longitude, fetched)
                } ?: return@launch
            // Runs as its own update, so it only changes the dive with this id.
            updateBriefingDive(briefingDiveId) { dive ->
                applyEnvironmentDefaultsToDive(dive, weather)
            }
        }
    }

    /**
     * A null or true flag counts as enabled; only an explicit false turns prefill off. With
     * workload off and water at 12.0, only thermalComfort changes, to COLD.
     */
    internal fun applyEnvironmentDefaultsToDive(
        dive: BriefingDive,
        weather: MarineWeather
    ): BriefingDive {
        val workloadEnabled = dive.workloadAutoPrefillEnabled != false
        val thermalEnabled = dive.thermalAutoPrefillEnabled != false
        if (!workloadEnabled && !thermalEnabled) return dive
        val mappedWorkload = mapHeaderToWorkload(weather.waveHeightM, weather.currentVelocityMs)
        val mappedThermal = mapHeaderToThermal(weather.waterTemperatureC)
        return dive.copy(
            workload = if (workloadEnabled) mappedWorkload else dive.workload,
            thermalComfort = if (thermalEnabled) mappedThermal else dive.thermalComfort
        )
    }

    /**
     * Counts only when air temperature is 30 or more, and only dives with a positive timeMin. One
     * such dive gives 2 hours, two give 4, and three or more give 6.
     */
    private fun estimateHeatExposureHours(briefing: BriefingDay): Double {
        val airTemp = briefing.headerAirTempC ?: return 0.0
        if (airTemp < 30.0) return 0.0
        val plannedDives = briefing.dives.count { dive ->
            (dive.timeMin.toIntOrNull() ?: 0) > 0
        }
        return when {
            plannedDives == 0 -> 0.0
            plannedDives == 1 -> 2.0
            plannedDives == 2 -> 4.0
            else -> 6.0
        }
    }

    companion object {
        private const val TAG = "PreDiveViewModel"
        private const val LOCATION_TIMEOUT_MS = 30_000L
        /**
         * Used by addBriefingDive as both the stored interval and the gap between a day's first
         * and second planned starts.
         */
        private const val DEFAULT_SURFACE_INTERVAL_MINUTES = 60
    }
}
