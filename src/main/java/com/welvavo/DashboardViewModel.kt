/*
 * Backs the dashboard's map, dive statistics, hydration card and active briefing, and publishes
 * each one as a read-only StateFlow over a private or internal MutableStateFlow. Construction
 * starts background loads of trips, map sites, stats and hydration, and asks for a one-shot GPS
 * center. Map moves, searches, suggestion picks, trip picks and marker focus all end by changing
 * the map center. They then ask for a marine weather refresh, which is blocked while a marine
 * target override is set and the map center is not being followed. Search, discovery, center,
 * weather and marine-target work each run in a single Job slot, and a new launch cancels the
 * previous one. The shared map state is updated from both the main thread and IO coroutines
 * through atomic update calls.
 */
package com.welvavo

import android.annotation.SuppressLint
import android.app.Application
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.osmdroid.util.GeoPoint

class DashboardViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Internal rather than private so that code elsewhere in the module can write map state; state
     * is the read-only view that the UI collects.
     */
    internal val _state = MutableStateFlow(MapState())
    val state: StateFlow<MapState> = _state.asStateFlow()

    private val _dashboardStats = MutableStateFlow(DashboardStats())
    val dashboardStats: StateFlow<DashboardStats> = _dashboardStats.asStateFlow()

    private val _hydrationUiState = MutableStateFlow(DashboardHydrationUiState())
    val hydrationUiState: StateFlow<DashboardHydrationUiState> = _hydrationUiState.asStateFlow()

    /**
     * Mirrors the stored active briefing day. It is written by refreshHydration,
     * ensureActiveBriefingDay and updateActiveBriefing.
     */
    private val _activeBriefing = MutableStateFlow<BriefingDay?>(null)
    val activeBriefing: StateFlow<BriefingDay?> = _activeBriefing.asStateFlow()

    /**
     * One-shot request: requestFocus sets it and consumeFocusRequest clears it. StateFlow drops
     * equal values, so requesting the same focus twice without consuming it in between emits
     * nothing the second time.
     */
    private val _focusRequest = MutableStateFlow<DashboardFocus?>(null)
    val focusRequest: StateFlow<DashboardFocus?> = _focusRequest.asStateFlow()

    fun requestFocus(focus: DashboardFocus) {
        _focusRequest.value = focus
    }

    /**
     * Call after handling the focus so a later collector does not see it again.
     */
    fun consumeFocusRequest() {
        _focusRequest.value = null
    }

    /**
     * Used both for the one-shot last known location in fetchGpsCenter and for the continuous
     * updates in startGpsUpdates.
     */
    private val fusedLocation: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(app)

    private val repository = DiveRepository(app)
    private val tripStorage = TripStorage(app)
    private val profileStorage = DiverProfileStorage(app)
    private val briefingStorage = BriefingStorage(app)
    private val hydrationStorage = HydrationStorage(app)
    private val weatherService = MarineWeatherService()
    private val weatherCache = MarineWeatherCache(app)
    internal val siteService = DiveSiteService()
    internal val wishlistStorage = WishlistSiteStorage(app)
    internal val syncedDiveSiteStorage = SyncedDiveSiteStorage(app)
    private val tokenStorage = AuthTokenStorage(app)

    /**
     * Each Job field holds the latest coroutine of its kind. A new launch cancels the old one, so
     * only the most recent request writes its results.
     */
    private var searchJob: Job? = null
    private var discoveryJob: Job? = null
    private var centerJob: Job? = null
    private var weatherJob: Job? = null
    private var marineTargetJob: Job? = null
    /**
     * Key of the last target passed to updateMarineConditionsTarget; a repeated key makes that
     * call return early.
     */
    private var lastMarineTargetKey: String? = null

    /**
     * When false, a set marine target override takes precedence over map-center weather refreshes.
     * When true, the map center drives marine weather fetches.
     */
    private var followMapCenterForMarineWeather = false

    /**
     * Explicit marine weather target. While set, map-center refreshes are skipped
     * unless following the map center or forced.
     */
    internal var marineTargetOverride: GeoPoint? = null

    /**
     * Whether continuous GPS updates are currently requested.
     */
    private var gpsUpdatesActive = false

    /**
     * The same callback object is passed to both requestLocationUpdates and removeLocationUpdates,
     * so removal matches the registration. Unlike fetchGpsCenter it has no force flag, so a base
     * pin always blocks recentering here.
     */
    private val gpsCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // A result with no last location is ignored.
            val loc = result.lastLocation ?: return
            // Don't override center once the user has pinned a dive site.
            if (_state.value.basePin != null) return
            val pos = GeoPoint(loc.latitude, loc.longitude)
            _state.update {
                it.copy(
                    center = pos,
                    zoom = 12.0,
                    shouldShowDiscoveryButton = true,
                )
            }
            // The weather request is still subject to the marine target override check.
            scheduleWeatherRefreshIfAllowed(pos)
        }
    }

    /**
     * Each loader launches its own IO coroutine, so they finish in no fixed order.
     * refreshHydration runs here and again inside loadTrips once trips are in state.
     */
    init {
        loadTrips()
        loadMapSites()
        loadDashboardStats()
        refreshHydration()
        // Not forced, so a base pin set before the location arrives is kept.
        fetchGpsCenter()
    }

    /**
     * Trailing slashes are removed so paths can be appended; for example "api/" becomes "api". The
     * result is empty when there are no preferences or no base URL, and callers treat a blank
     * value as having no backend.
     */
    internal fun backendBaseUrl(): String =
        SyncPreferences.instance?.baseUrl?.trimEnd('/') ?: ""

    /**
     * Empty when there is no current user or no stored access token.
     */
    internal fun backendToken(): String =
        UserSession.currentUserId?.let { tokenStorage.getAccessToken(it) } ?: ""

    /**
     * Forced, so this recenters even when a base pin is set.
     */
    fun centerOnGps() {
        fetchGpsCenter(forceRecenter = true)
    }

    @SuppressLint("MissingPermission")
    internal fun fetchGpsCenter(forceRecenter: Boolean = false) {
        try {
            fusedLocation.lastLocation.addOnSuccessListener { loc ->
                Log.d("WelvaVo", "GPS callback: location=$loc basePin=${_state.value.basePin}")
                // A null location, meaning none is known yet, leaves the state unchanged.
                loc?.let {
                    val pos = GeoPoint(it.latitude, it.longitude)
                    val basePin = _state.value.basePin
                    if (!forceRecenter && basePin != null) {
                        Log.d("WelvaVo", "GPS SKIPPED — basePin already set")
                        return@addOnSuccessListener
                    }
                    Log.d("WelvaVo", "GPS applying center ${pos.latitude},${pos.longitude}")
                    _state.update {
                        it.copy(
                            center = pos,
                            zoom = 12.0,
                            shouldShowDiscoveryButton = true,
                        )
                    }
                    scheduleWeatherRefreshIfAllowed(pos)
                }
            }
        } catch (_: SecurityException) {
            // Permission not granted yet — ignore, default coordinates remain
        }
    }

    /**
     * Requests continuous fused location updates; each fix recenters the map
     * unless a base pin has been set.
     */
    @SuppressLint("MissingPermission")
    fun startGpsUpdates() {
        // Prevents registering twice. The flag is set before the request so the catch below can
        // reset it.
        if (gpsUpdatesActive) return
        gpsUpdatesActive = true
        // Balanced power priority, with a 15 s desired interval and updates no more often than
        // every 10 s.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            15_000L,
        ).setMinUpdateIntervalMillis(10_000L).build()
        try {
            fusedLocation.requestLocationUpdates(
                request,
                gpsCallback,
                Looper.getMainLooper(),
            )
        } catch (_: SecurityException) {
            // Reset so that a later call can try again, for example after permission is granted.
            gpsUpdatesActive = false
        }
    }

    fun stopGpsUpdates() {
        if (!gpsUpdatesActive) return
        gpsUpdatesActive = false
        // Any error from removing the updates is swallowed.
        runCatching { fusedLocation.removeLocationUpdates(gpsCallback) }
    }

    private fun loadTrips() {
        viewModelScope.launch(Dispatchers.IO) {
            val all = tripStorage.getAll()
            _state.update { it.copy(trips = all) }
            refreshHydration()
        }
    }

    private fun loadMapSites() {
        viewModelScope.launch(Dispatchers.IO) {
            // Dives with coordinates are grouped by site name, or by a "lat,lng" string when
            // unnamed, and each group becomes one ConquestSite at the position of its latest dive.
            // groupBy never yields an empty group, so maxByOrNull always finds an element.
            // maxDepth is the group's maximum, or null when that maximum is not above 0. For
            // example, depths 18.0 and 0.0 give 18.0.
            val sites = repository.loadAllDives()
                .filter { it.latitude != null && it.longitude != null }
                .groupBy { it.diveSite ?: "${it.latitude},${it.longitude}" }
                .map { (name, events) ->
                    val latest = events.maxByOrNull { it.datetime }!!
                    ConquestSite(
                        name = name,
                        lat = latest.latitude!!,
                        lng = latest.longitude!!,
                        maxDepth = events.maxOf { it.maxDepth }
                            .takeIf { it > 0.0 },
                        lastDived = latest.datetime.takeIf { it.isNotEmpty() },
                    )
                }
            // Both synced lists are read in the same coroutine, so all three site lists land in
            // one state update.
            val recorded = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.RECORDED)
            val wishlist = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.WISHLIST)
            _state.update { it.copy(conquestSites = sites, recordedSites = recorded, wishlistSites = wishlist) }
        }
    }

    private fun loadDashboardStats() {
        viewModelScope.launch(Dispatchers.IO) {
            val all = repository.loadAllDives()
            if (all.isEmpty()) {
                _dashboardStats.value = DashboardStats()
                return@launch
            }
            // The datetime strings are sorted as text, so this picks the newest dive only where
            // the strings sort in time order, as ISO-formatted text does.
            val mostRecent = all.sortedByDescending { it.datetime }.first()
            val totalSessions = all.size
            var daysSince: Int? = null
            val surfaceRecovery = run {
                try {
                    // Only the first 19 characters are parsed. If parsing fails, daysSince stays
                    // null, the interval is null and recovery defaults to 1f.
                    val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                    val lastTs = LocalDateTime.parse(mostRecent.datetime.take(19), fmt)
                    daysSince = ChronoUnit.DAYS
                        .between(lastTs, LocalDateTime.now())
                        .toInt()
                    val surfaceIntervalHours = SurfaceIntervalCalculator.elapsedMinutesSince(lastTs) / 60.0
                    // Fraction of a 24-hour surface interval, clamped: 6 h gives 0.25, 30 h gives
                    // 1.0, and a timestamp in the future gives 0.0.
                    val recovery = (surfaceIntervalHours / 24.0).coerceIn(0.0, 1.0).toFloat()
                    Pair(surfaceIntervalHours, recovery)
                } catch (_: Exception) {
                    Pair(null, 1f)
                }
            }
            val surfaceIntervalHours = surfaceRecovery.first
            val recovery = surfaceRecovery.second

            // A depth of 0.0 or less is reported as null.
            val maxDepth = mostRecent.maxDepth.takeIf { it > 0.0 }
            val location = mostRecent.diveSite

            // An empty datetime gives a null date text.
            val lastDiveDate = mostRecent.datetime
                .takeIf { it.isNotEmpty() }
                ?.let { formatDateTime(it) }

            _dashboardStats.value = DashboardStats(
                totalDives = totalSessions,
                lastMaxDepth = maxDepth,
                daysSinceLastDive = daysSince,
                lastDiveSite = location,
                lastDiveDateFormatted = lastDiveDate,
                surfaceIntervalHours = surfaceIntervalHours,
                desaturationPercent = recovery,
            )
        }
    }

    fun refreshDashboardStats() {
        loadDashboardStats()
    }

    /**
     * The increment and the refresh run in the same coroutine, so the refresh reads the updated
     * count.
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
     * Reads today's intake, keyed by the ISO date string from LocalDate.toString, along with the
     * diver profile and the active briefing. It then asks HydrationDomain for a summary, and a
     * trajectory when there is one. A null summary produces a state with only the raw consumption
     * and hasTarget false.
     */
    fun refreshHydration() {
        viewModelScope.launch(Dispatchers.IO) {
            val today = LocalDate.now().toString()
            val consumed = hydrationStorage.getForDate(today)
            val profile = profileStorage.get()
            val briefing = briefingStorage.getActive()
            _activeBriefing.value = briefing
            // Uses the in-memory trips once loaded and otherwise reads storage, so the lookup also
            // works before loadTrips has finished.
            val trip = briefing?.tripId?.let { tripId ->
                (_state.value.trips.takeIf { it.isNotEmpty() } ?: tripStorage.getAll())
                    .firstOrNull { it.id == tripId }
            }

            val totalBottomMinutes = briefing?.let { HydrationDomain.totalPlannedBottomMinutes(it.dives) } ?: 0
            val heatHours = briefing?.let { estimateHeatExposureHours(it) } ?: 0.0

            val summary = HydrationDomain.summarize(
                profile = profile,
                trip = trip,
                totalBottomMinutes = totalBottomMinutes,
                heatExposureHours = heatHours,
                consumedMl = consumed.consumedMl,
            )

            // Expected intake is measured against the current local time of day.
            val newState = if (summary != null) {
                val traj = HydrationDomain.computeTrajectory(
                    targetMl = summary.contextualTargetMl,
                    consumedMl = summary.consumedMl,
                    nowLocalTime = LocalTime.now(),
                )
                DashboardHydrationUiState(
                    consumedMl = summary.consumedMl,
                    consumedGlasses = consumed.glasses,
                    targetMl = summary.contextualTargetMl,
                    targetGlasses = summary.targetGlasses,
                    remainingMl = summary.remainingMl,
                    completionPercent = summary.completionPercent,
                    expectedByNowMl = traj.expectedByNowMl,
                    trajectoryRatio = traj.trajectoryRatio,
                    trajectoryStatus = traj.trajectoryStatus,
                    hasTarget = true,
                )
            } else {
                DashboardHydrationUiState(
                    consumedMl = consumed.consumedMl,
                    consumedGlasses = consumed.glasses,
                    hasTarget = false,
                )
            }
            _hydrationUiState.value = newState
        }
    }

    /**
     * Returns the stored active day, or starts and stores a new one, and publishes either to
     * activeBriefing.
     */
    private fun ensureActiveBriefingDay(): BriefingDay {
        val existing = briefingStorage.getActive()
        if (existing != null) {
            _activeBriefing.value = existing
            return existing
        }
        return briefingStorage.startNewBriefingDay().also {
            _activeBriefing.value = it
        }
    }

    /**
     * Starts from the cached briefing, falling back to storage, applies transform, and publishes
     * what upsertActive returns. Hydration is then refreshed because the briefing's trip, dives
     * and air temperature feed the target. Callers in this class run it on Dispatchers.IO.
     */
    internal fun updateActiveBriefing(transform: (BriefingDay) -> BriefingDay): BriefingDay {
        val current = _activeBriefing.value ?: ensureActiveBriefingDay()
        val updated = briefingStorage.upsertActive(transform(current))
        _activeBriefing.value = updated
        refreshHydration()
        return updated
    }

    fun setBriefingTripContext(tripId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            updateActiveBriefing { it.copy(tripId = tripId) }
        }
    }

    /**
     * Switches to IO and returns whatever planNextDiveFromDashboardSuspend produces.
     */
    suspend fun planNextDiveFromDashboard(
        siteName: String,
        location: String,
        tripId: String?,
        time: LocalDateTime,
    ): DashboardPlanDiveResult = withContext(Dispatchers.IO) {
        planNextDiveFromDashboardSuspend(siteName, location, tripId, time)
    }

    /**
     * A dive counts as planned if any text field is non-blank after trimming, or if siteId,
     * latitude or longitude is set. For example, a dive with only timeMin " 45 " counts; all blank
     * and null does not.
     */
    internal fun isBriefingDivePlanned(dive: BriefingDive): Boolean =
        dive.startTimeLocal.trim().isNotEmpty() ||
            dive.siteName.trim().isNotEmpty() ||
            dive.maxDepthM.trim().isNotEmpty() ||
            dive.timeMin.trim().isNotEmpty() ||
            dive.siteId != null ||
            dive.latitude != null ||
            dive.longitude != null

    /**
     * The discovery button shows only at zoom 10 or more and when the center is over 2 km from the
     * last searched center, or when no search has been made. For example, zoom 11 and 3 km gives
     * true, while zoom 9 gives false. State updates at once, but weather waits until the map has
     * been still for 400 ms.
     */
    fun onCenterChanged(center: GeoPoint, zoom: Double, visibleBounds: MapBounds?) {
        val lastSearch = _state.value.lastSearchCenter
        val movedEnough = lastSearch == null || haversineKm(center, lastSearch) > 2.0
        val follow = zoom >= 10.0 && movedEnough
        _state.update {
            it.copy(center = center, zoom = zoom, visibleBounds = visibleBounds, shouldShowDiscoveryButton = follow)
        }
        centerJob?.cancel()
        centerJob = viewModelScope.launch(Dispatchers.IO) {
            delay(400) // debounce — don't fetch on every pixel
            scheduleWeatherRefreshIfAllowed(center)
        }
    }

    fun onVisibleBoundsChanged(visibleBounds: MapBounds?) {
        _state.update { it.copy(visibleBounds = visibleBounds) }
    }

    /**
     * Uses the same zoom threshold as the button. It records lastSearchCenter so the button stays
     * hidden until the map moves more than 2 km.
     */
    fun onSearchThisArea() {
        val center = _state.value.center
        if (_state.value.zoom < 10.0) return
        _state.update { it.copy(shouldShowDiscoveryButton = false, lastSearchCenter = center) }
        scheduleDiscoveryRefresh(center)
    }

    /**
     * Cancels any discovery run still in progress before starting the new one.
     */
    private fun scheduleDiscoveryRefresh(center: GeoPoint) {
        discoveryJob?.cancel()
        discoveryJob = viewModelScope.launch(Dispatchers.IO) {
            scheduleDiscoveryRefreshSuspend(this, center)
        }
    }

    /**
     * Cancels the jobs and unregisters the location callback, which is not tied to viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        discoveryJob?.cancel()
        weatherJob?.cancel()
        searchJob?.cancel()
        centerJob?.cancel()
        marineTargetJob?.cancel()
        stopGpsUpdates()
    }

    /**
     * Skips the refresh while a marine target override is set and the map center is not
     * followed, unless [force] is true.
     */
    internal fun scheduleWeatherRefreshIfAllowed(center: GeoPoint, force: Boolean = false) {
        // Example: with an override set and following off, a GPS or map move does nothing here,
        // but force = true still refreshes.
        if (!followMapCenterForMarineWeather && !force && marineTargetOverride != null) return
        scheduleWeatherRefresh(center)
    }

    /**
     * Serves marine weather from the cache when available; otherwise fetches and caches it.
     */
    private fun scheduleWeatherRefresh(center: GeoPoint) {
        // On a cache hit no network call is made and the loading flag is never raised. A null
        // fetch result is not cached and clears the previously shown weather.
        weatherJob?.cancel()
        weatherJob = viewModelScope.launch(Dispatchers.IO) {
            weatherCache.get(center.latitude, center.longitude)?.let { cached ->
                _state.update { it.copy(weather = cached, weatherLoading = false) }
                return@launch
            }
            _state.update { it.copy(weatherLoading = true) }
            val fetched = weatherService.fetch(center.latitude, center.longitude)
            if (fetched != null) {
                weatherCache.put(center.latitude, center.longitude, fetched)
            }
            _state.update { it.copy(weather = fetched, weatherLoading = false) }
        }
    }

    /**
     * Toggles whether the map center drives marine weather; enabling it refreshes
     * weather for the current center.
     */
    fun setMarineWeatherFollowMapCenter(enabled: Boolean) {
        // Disabling triggers no refresh. Enabling refreshes at once through scheduleWeatherRefresh
        // directly, so the override check is not applied.
        followMapCenterForMarineWeather = enabled
        if (enabled) {
            scheduleWeatherRefresh(_state.value.center)
        }
    }

    /**
     * The query text is stored immediately. A blank query clears suggestions and the base pin,
     * which lets GPS recenter the map again. Other queries wait 800 ms and then use the backend,
     * falling back to Nominatim when the backend returns nothing or no backend URL is set.
     */
    fun onSearchQueryChanged(query: String) {
        _state.update { it.copy(searchQuery = query) }
        searchJob?.cancel()
        if (query.isBlank()) {
            _state.update { it.copy(suggestions = emptyList(), basePin = null, searchLoading = false) }
            return
        }
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            delay(800)
            if (!isActive) return@launch
            // Drops the run if the stored query no longer matches the one it was started for.
            if (_state.value.searchQuery != query) return@launch
            val base = backendBaseUrl()
            val token = backendToken()
            if (base.isNotBlank()) {
                Log.d("WelvaVo", "fetchSuggestions (backend) '$query'")
                _state.update { it.copy(searchLoading = true) }
                val results = siteService.fetchSuggestions(query, base, token).ifEmpty {
                    Log.w("WelvaVo", "fetchSuggestions backend empty — falling back to Nominatim")
                    siteService.fetchSuggestionsNominatim(query)
                }
                // Results from a search that has been superseded are discarded.
                if (!isActive) return@launch
                _state.update { it.copy(suggestions = results, searchLoading = false) }
            } else {
                Log.d("WelvaVo", "fetchSuggestions (Nominatim fallback) '$query'")
                _state.update { it.copy(searchLoading = true) }
                val results = siteService.fetchSuggestionsNominatim(query)
                if (!isActive) return@launch
                _state.update { it.copy(suggestions = results, searchLoading = false) }
            }
        }
    }

    /**
     * Pins the chosen point and sets it as lastSearchCenter, so the discovery button stays hidden.
     * Discovery and weather (still gated) start immediately without a debounce.
     */
    fun onSuggestionSelected(suggestion: LocationSuggestion) {
        val point = GeoPoint(suggestion.lat, suggestion.lng)
        _state.update {
            it.copy(
                center = point,
                zoom = 12.0,
                basePin = point,
                searchQuery = suggestion.displayName,
                suggestions = emptyList(),
                searchLoading = false,
                shouldShowDiscoveryButton = false,
                lastSearchCenter = point,
            )
        }
        scheduleDiscoveryRefresh(point)
        scheduleWeatherRefreshIfAllowed(point)
    }

    fun dismissSuggestions() {
        _state.update { it.copy(suggestions = emptyList()) }
    }

    /**
     * Geocodes a trip's location string and jumps the map to it.
     */
    fun selectTrip(trip: DiveTrip) {
        // Trips with no location are ignored. Resolution order is: geocode, then a backend
        // suggestion whose name matches case-insensitively, then a Nominatim suggestion that
        // matches the same way. The backend step is skipped when no base URL is set.
        val locationStr = trip.location ?: return
        _state.update { it.copy(searchQuery = locationStr, suggestions = emptyList(), searchLoading = true) }
        // Shares the search slot, so a pending debounced query cannot overwrite the trip result.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            val base = backendBaseUrl()
            val token = backendToken()
            val point =
                siteService.geocode(locationStr)
                    ?: if (base.isNotBlank()) {
                        siteService.fetchSuggestions(locationStr, base, token)
                            .firstOrNull { it.displayName.equals(locationStr, ignoreCase = true) }
                            ?.let { GeoPoint(it.lat, it.lng) }
                            ?: siteService.fetchSuggestionsNominatim(locationStr)
                                .firstOrNull { it.displayName.equals(locationStr, ignoreCase = true) }
                                ?.let { GeoPoint(it.lat, it.lng) }
                    } else {
                        siteService.fetchSuggestionsNominatim(locationStr)
                            .firstOrNull { it.displayName.equals(locationStr, ignoreCase = true) }
                            ?.let { GeoPoint(it.lat, it.lng) }
                    }
            // A run that has been superseded leaves state untouched.
            if (!isActive) return@launch
            if (point != null) {
                _state.update {
                    it.copy(
                        center = point,
                        zoom = 12.0,
                        basePin = point,
                        searchQuery = locationStr,
                        searchLoading = false,
                        shouldShowDiscoveryButton = false,
                        lastSearchCenter = point,
                    )
                }
                scheduleDiscoveryRefresh(point)
                scheduleWeatherRefreshIfAllowed(point)
            } else {
                // When nothing resolves, only the loading flag is cleared and the query text
                // stays.
                _state.update { it.copy(searchLoading = false) }
            }
        }
    }

    fun selectMarker(info: MarkerInfo) {
        _state.update { it.copy(selectedMarker = info) }
    }

    fun dismissMarker() {
        _state.update { it.copy(selectedMarker = null) }
    }

    /**
     * Zoom is raised to at least 12 but never lowered: 8 becomes 12 and 15 stays 15. No base pin
     * is set, so GPS fixes can still recenter the map.
     */
    fun focusDiscoverySite(site: DiscoverySite) {
        val point = GeoPoint(site.lat, site.lng)
        _state.update {
            it.copy(
                center = point,
                zoom = max(it.zoom, 12.0),
                selectedMarker = MarkerInfo(
                    site.name,
                    site.lat,
                    site.lng,
                    null,
                    null,
                    MarkerSource.DISCOVERY,
                ),
            )
        }
        scheduleWeatherRefreshIfAllowed(point)
    }

    /**
     * Same zoom rule as focusDiscoverySite: it never zooms out and sets no base pin.
     */
    fun focusMarker(info: MarkerInfo) {
        val point = GeoPoint(info.lat, info.lng)
        _state.update {
            it.copy(
                center = point,
                zoom = max(it.zoom, 12.0),
                selectedMarker = info,
            )
        }
        scheduleWeatherRefreshIfAllowed(point)
    }

    /**
     * Points marine weather at the given next dive, or at GPS when there is none.
     * Does nothing when the target is unchanged since the last call.
     */
    fun updateMarineConditionsTarget(
        nextDive: BriefingDive?,
        tripLocation: String?,
    ) {
        // Builds a key from the target. No next dive gives "gps"; a dive at 1.5,2.5 named "Reef"
        // on a trip at "Bay" gives "next:1.5,2.5:Reef:Bay"; a dive without coordinates gives
        // "next:Reef:Bay".
        val siteName = nextDive?.siteName?.trim().orEmpty()
        val location = tripLocation?.trim().orEmpty()
        val targetKey = when {
            nextDive == null -> "gps"
            nextDive.latitude != null && nextDive.longitude != null ->
                "next:${nextDive.latitude},${nextDive.longitude}:$siteName:$location"
            else -> "next:$siteName:$location"
        }
        if (targetKey == lastMarineTargetKey) return
        lastMarineTargetKey = targetKey

        // The key is recorded before the job runs. A new target cancels any earlier lookup still
        // running.
        marineTargetJob?.cancel()
        marineTargetJob = viewModelScope.launch(Dispatchers.IO) {
            updateMarineConditionsTargetSuspend(nextDive, siteName, location)
        }
    }

    /**
     * Runs the wishlist save on IO through saveMarkerAsWishlistSuspend.
     */
    fun saveMarkerAsWishlist(info: MarkerInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            saveMarkerAsWishlistSuspend(info)
        }
    }

    /** Distance between two lat/lng points in km (Haversine formula). */
    private fun haversineKm(a: GeoPoint, b: GeoPoint): Double {
        // Mean Earth radius in km. For example, 0.018° of latitude is about 3.14e-4 rad, which
        // gives about 2.0 km, the threshold used by onCenterChanged.
        val r = 6371.0
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLon = Math.toRadians(b.longitude - a.longitude)
        val sinDLat = sin(dLat / 2)
        val sinDLon = sin(dLon / 2)
        val x = sinDLat * sinDLat +
            cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) *
            sinDLon * sinDLon
        return r * 2 * atan2(sqrt(x), sqrt(1 - x))
    }

    /**
     * Heat exposure estimate from air temperature and the number of dives with a bottom time.
     * Hot days (≥30°C) give 2-6h depending on dive count; cooler days or no timed dives give 0.
     */
    private fun estimateHeatExposureHours(briefing: BriefingDay): Double {
        val airTempC = briefing.headerAirTempC ?: return 0.0
        if (airTempC < 30.0) return 0.0

        // Counts only dives whose timeMin parses to a positive integer, so "45min" or blank counts
        // as 0. For example, 31°C with "40", "" and "50" gives 2 dives and 4.0 h.
        val diveCount = briefing.dives.count { (it.timeMin.toIntOrNull() ?: 0) > 0 }
        return when {
            diveCount <= 0 -> 0.0
            diveCount == 1 -> 2.0
            diveCount == 2 -> 4.0
            else -> 6.0
        }
    }
}
