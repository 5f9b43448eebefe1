/*
 * Builds the dive-sites screen state by merging three sources into one list: dive logs grouped
 * into "dived" sites, recorded synced sites, and wishlist sites. refresh() loads everything on the
 * IO dispatcher, tags each item with how many items lie within 50 m, and keeps the unfiltered
 * result in _allItems. The filter, search and sort setters recompute the visible list from that
 * cached list, so they only show new data after a refresh has filled it. Every mutating action
 * (share, delete, edit, add) writes to storage and then calls refresh() so the list reflects the
 * change.
 */
package com.welvavo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DiveSitesViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = DiveRepository(application)
    private val tripStorage = TripStorage(application)
    private val briefingStorage = BriefingStorage(application)
    private val diveSiteStorage = DiveSiteStorage(application)
    private val wishlistStorage = WishlistSiteStorage(application)
    private val syncedDiveSiteStorage = SyncedDiveSiteStorage(application)

    private val _uiState = MutableStateFlow(DiveSitesUiState())
    val uiState: StateFlow<DiveSitesUiState> = _uiState.asStateFlow()

    /**
     * Unfiltered merged list from the last refresh, the only input to applyFiltersAndSort; it
     * stays empty until the first refresh finishes, so setters called earlier produce an empty
     * list.
     */
    private val _allItems = MutableStateFlow<List<DiveSiteListItem>>(emptyList())

    init { refresh() }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) {
            val trips = tripStorage.getAll().associateBy { it.id }
            val active = briefingStorage.getActive()
            val allLogs = repository.loadAllDives()
            val recordedSites = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.RECORDED)
            val wishlistSites = wishlistStorage.getAll()

            val recordedLocalSharedCoords = recordedSites
                .filter { it.isShared || it.pendingShare }
                .map { it.latitude to it.longitude }
                .toSet()

            // Logs are grouped by exact coordinate equality, so two logs at (10.0, 20.0) become
            // one item with diveCount 2, while coordinates differing in the sixth decimal stay
            // separate items; logs lacking either coordinate are dropped.
            val dived = allLogs.filter { it.latitude != null && it.longitude != null }
                .groupBy { it.latitude!! to it.longitude!! }
                .map { (coord, logs) ->
                    val latest = logs.maxBy { it.datetime }
                    val loc = latest.tripId?.let { trips[it]?.location }.orEmpty()
                    // Name falls back in order: trimmed site name from the latest log, then its
                    // trip's location, then "Dive Site".
                    val siteName = latest.diveSite?.trim().orEmpty().ifBlank { loc.ifBlank { "Dive Site" } }
                    DiveSiteListItem(
                        id = "dived:${coord.first}:${coord.second}",
                        source = DiveSiteSource.DIVED,
                        name = siteName,
                        locationLabel = loc,
                        latitude = coord.first,
                        longitude = coord.second,
                        mostRecentAt = latest.datetime,
                        diveCount = logs.size,
                        jumpDiveId = latest.id,
                        briefingDiveId = null,
                        groupCount50m = 1,
                        isPersisted = false,
                        isShared = coord in recordedLocalSharedCoords,
                    )
                }

            // Briefing dives keyed by their site id; if two dives share a site id, associateBy
            // keeps the last one.
            val briefingDivesById = active?.dives?.filter { !it.siteId.isNullOrBlank() }?.associateBy { it.siteId!! } ?: emptyMap()
            val recorded = recordedSites.map { site ->
                val linkedBriefingDive = briefingDivesById[site.id]
                // A blank stored label falls back to the location of the active briefing's trip,
                // not to a trip of the site itself.
                val loc = site.locationLabel.ifBlank { active?.tripId?.let { trips[it]?.location }.orEmpty() }
                DiveSiteListItem(
                    id = "recorded:${site.id}",
                    source = DiveSiteSource.RECORDED,
                    name = site.name.trim().ifBlank { "Recorded Site" },
                    locationLabel = loc,
                    latitude = site.latitude,
                    longitude = site.longitude,
                    mostRecentAt = site.updatedAt,
                    diveCount = 1,
                    jumpDiveId = null,
                    briefingDiveId = linkedBriefingDive?.id,
                    groupCount50m = 1,
                    isPersisted = site.syncState != SyncState.LOCAL_ONLY && site.syncVersion > 0L && site.deletedAt == null,
                    isShared = site.isShared || site.pendingShare,
                    sharedAt = site.sharedAt,
                )
            }
            val wishlist = wishlistSites.map { site ->
                val local = syncedDiveSiteStorage.getById(site.id)
                DiveSiteListItem(
                    id = "wishlist:${site.id}",
                    source = DiveSiteSource.WISHLIST,
                    name = site.name.trim().ifBlank { "No Name" },
                    locationLabel = site.locationLabel,
                    latitude = site.latitude,
                    longitude = site.longitude,
                    mostRecentAt = site.updatedAt,
                    diveCount = 1,
                    jumpDiveId = null,
                    briefingDiveId = null,
                    groupCount50m = 1,
                    isPersisted = local != null && local.syncState != SyncState.LOCAL_ONLY && local.syncVersion > 0L && local.deletedAt == null,
                )
            }

            val merged = dived + recorded + wishlist
            val counts = compute50mCounts(merged)
            // Every item starts with a count of 1; the ?: 1 keeps that value if an id is missing
            // from the counts map.
            val withCounts = merged.map { it.copy(groupCount50m = counts[it.id] ?: 1) }
            // Set before the UI state update below, because applyFiltersAndSort there reads this
            // value through sourceItems().
            _allItems.value = withCounts

            // Reference for nearest sorting: the briefing header position, else the first logged dive with coordinates.
            val reference = active?.let { day ->
                day.headerLatitude?.let { lat ->
                    day.headerLongitude?.let { lon -> lat to lon }
                }
            } ?: dived.firstOrNull()?.let { it.latitude!! to it.longitude!! }

            // The current filter, query and sort are read from the existing state, so a refresh
            // keeps the user's choices.
            _uiState.update {
                it.copy(
                    loading = false,
                    referencePoint = reference,
                    items = applyFiltersAndSort(
                        items = sourceItems(),
                        filter = it.filter,
                        query = it.searchQuery,
                        sort = it.sort,
                        point = reference,
                    ),
                )
            }
        }
    }

    fun clearError() { _uiState.update { it.copy(errorMessage = null) } }

    fun setSearchQuery(query: String) {
        _uiState.update {
            it.copy(
                searchQuery = query,
                items = applyFiltersAndSort(sourceItems(), it.filter, query, it.sort, it.referencePoint),
            )
        }
    }

    fun setFilter(filter: DiveSitesFilter) {
        _uiState.update {
            it.copy(
                filter = filter,
                items = applyFiltersAndSort(sourceItems(), filter, it.searchQuery, it.sort, it.referencePoint),
            )
        }
    }

    fun setSort(sort: DiveSitesSort) {
        _uiState.update {
            it.copy(
                sort = sort,
                items = applyFiltersAndSort(sourceItems(), it.filter, it.searchQuery, sort, it.referencePoint),
            )
        }
    }

    /**
     * Sharing only sets pendingShare on a stored recorded site; the refresh at the end picks that
     * up as isShared.
     */
    fun shareSite(item: DiveSiteListItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // Items whose canShare is false stop here, before any storage is touched.
            if (!item.canShare) {
                _uiState.update { it.copy(errorMessage = "This site cannot be shared") }
                return@launch
            }
            when (item.source) {
                DiveSiteSource.DIVED -> {
                    // A dived item has no stored site yet, so one of RECORDED kind is created or
                    // updated at the item's coordinates before being flagged.
                    val created = syncedDiveSiteStorage.upsertByCoordinates(
                        kind = SyncedDiveSiteKind.RECORDED,
                        name = item.name,
                        locationLabel = item.locationLabel,
                        latitude = item.latitude,
                        longitude = item.longitude,
                    )
                    // The flag is written by rewriting the full list including deleted entries, so
                    // those entries are saved back unchanged; if the id is not found, nothing
                    // beyond the upsert is saved.
                    val all = syncedDiveSiteStorage.getAllIncludingDeleted().toMutableList()
                    val idx = all.indexOfFirst { it.id == created.id }
                    if (idx >= 0) {
                        all[idx] = created.copy(pendingShare = true)
                        syncedDiveSiteStorage.saveAll(all)
                    }
                }
                DiveSiteSource.RECORDED -> {
                    // Returns null when the id lacks the "recorded:" prefix, which is reported as
                    // an invalid id.
                    val recordedId = rawEntityIdOrNull(item)
                    if (recordedId == null) {
                        _uiState.update { it.copy(errorMessage = "Invalid site id") }
                        return@launch
                    }
                    val existing = syncedDiveSiteStorage.getById(recordedId)
                    if (existing == null) {
                        _uiState.update { it.copy(errorMessage = "Site not found locally") }
                        return@launch
                    }
                    val all = syncedDiveSiteStorage.getAllIncludingDeleted().toMutableList()
                    val idx = all.indexOfFirst { it.id == recordedId }
                    if (idx >= 0) {
                        all[idx] = existing.copy(pendingShare = true)
                        syncedDiveSiteStorage.saveAll(all)
                    }
                }
                DiveSiteSource.WISHLIST -> {
                    _uiState.update { it.copy(errorMessage = "Wishlist sites cannot be shared") }
                    return@launch
                }
                else -> Unit
            }
            refresh()
        }
    }

    /**
     * Dived items fall through to refresh() with nothing removed.
     */
    fun deleteSite(item: DiveSiteListItem) {
        viewModelScope.launch(Dispatchers.IO) {
            when (item.source) {
                DiveSiteSource.WISHLIST -> wishlistStorage.delete(item.id.removePrefix("wishlist:"))
                DiveSiteSource.RECORDED -> {
                    // A recorded site linked to the active briefing is only detached from that
                    // briefing dive by clearing its site fields; the storage delete in the else
                    // branch does not run for it.
                    if (item.briefingDiveId != null) {
                        briefingStorage.updateActive { day ->
                            day.copy(
                                dives = day.dives.map { dive ->
                                    if (dive.id == item.briefingDiveId) {
                                        dive.copy(siteId = null, siteName = "", latitude = null, longitude = null)
                                    } else dive
                                }
                            )
                        }
                    } else {
                        diveSiteStorage.deleteSite(item.id.removePrefix("recorded:"))
                    }
                }
                else -> Unit
            }
            refresh()
        }
    }

    /**
     * Wishlist names are passed untrimmed; recorded names are trimmed first.
     */
    fun editSite(item: DiveSiteListItem, newName: String, newLocation: String) {
        viewModelScope.launch(Dispatchers.IO) {
            when (item.source) {
                DiveSiteSource.WISHLIST -> wishlistStorage.updateMetadata(item.id.removePrefix("wishlist:"), newName, newLocation)
                DiveSiteSource.RECORDED -> {
                    val safeName = newName.trim()
                    syncedDiveSiteStorage.updateMetadata(item.id.removePrefix("recorded:"), safeName, newLocation)
                    if (item.briefingDiveId != null) {
                        briefingStorage.updateActive { day ->
                            day.copy(
                                dives = day.dives.map { dive ->
                                    if (dive.id == item.briefingDiveId) dive.copy(siteName = safeName.ifBlank { dive.siteName }) else dive
                                }
                            )
                        }
                    }
                }
                else -> Unit
            }
            refresh()
        }
    }

    /**
     * Always saves a new wishlist entry with a trimmed name defaulting to "No Name";
     * saveWishlistFromMap instead upserts by coordinates and passes the text unchanged.
     */
    fun addManualWishlist(name: String, locationLabel: String, latitude: Double, longitude: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            // A non-null message from the validator is shown as the error and nothing is saved.
            CoordinateValidation.error(latitude, longitude)?.let {
                _uiState.update { s -> s.copy(errorMessage = it) }
                return@launch
            }
            wishlistStorage.save(
                WishlistSite(
                    name = name.trim().ifBlank { "No Name" },
                    locationLabel = locationLabel.trim(),
                    latitude = latitude,
                    longitude = longitude,
                )
            )
            refresh()
        }
    }

    fun saveWishlistFromMap(name: String, locationLabel: String, latitude: Double, longitude: Double) {
        viewModelScope.launch(Dispatchers.IO) {
            CoordinateValidation.error(latitude, longitude)?.let {
                _uiState.update { s -> s.copy(errorMessage = it) }
                return@launch
            }
            wishlistStorage.upsertByCoordinates(name, locationLabel, latitude, longitude)
            refresh()
        }
    }

    private fun sourceItems(): List<DiveSiteListItem> = _allItems.value

    private fun applyFiltersAndSort(
        items: List<DiveSiteListItem>,
        filter: DiveSitesFilter,
        query: String,
        sort: DiveSitesSort,
        point: Pair<Double, Double>?,
    ): List<DiveSiteListItem> {
        // The SHARED filter spans all sources and matches on isShared, which is true only for some
        // dived and recorded items.
        val filtered = when (filter) {
            DiveSitesFilter.ALL -> items
            DiveSitesFilter.DIVED -> items.filter { it.source == DiveSiteSource.DIVED }
            DiveSitesFilter.RECORDED -> items.filter { it.source == DiveSiteSource.RECORDED }
            DiveSitesFilter.WISHLIST -> items.filter { it.source == DiveSiteSource.WISHLIST }
            DiveSitesFilter.SHARED -> items.filter { it.isShared }
        }.let { list ->
            if (query.isBlank()) list
            else list.filter {
                // Matching is case-insensitive on name and location; coordinates are matched as
                // text rounded to five decimals, so latitude 12.3456789 becomes "12.34568" and the
                // query "12.345" matches it.
                it.name.lowercase().contains(query.lowercase()) ||
                    it.locationLabel.lowercase().contains(query.lowercase()) ||
                    "%.5f".format(it.latitude).contains(query.lowercase()) ||
                    "%.5f".format(it.longitude).contains(query.lowercase())
            }
        }

        return when (sort) {
            DiveSitesSort.AZ -> filtered.sortedBy { it.name.lowercase() }
            DiveSitesSort.LOCATION -> filtered.sortedBy { it.locationLabel.lowercase() }
            // A null timestamp sorts as an empty string, so with descending order those items come
            // last.
            DiveSitesSort.MOST_RECENT -> filtered.sortedByDescending { it.mostRecentAt ?: "" }
            DiveSitesSort.NEAREST -> {
                // Without a reference point, NEAREST falls back to name order.
                if (point == null) return filtered.sortedBy { it.name.lowercase() }
                filtered.sortedBy { haversineMeters(point.first, point.second, it.latitude, it.longitude) }
            }
        }
    }

    // For each item, the number of items (itself included) within 50 m.
    private fun compute50mCounts(items: List<DiveSiteListItem>): Map<String, Int> {
        val out = mutableMapOf<String, Int>()
        items.forEach { item ->
            val count = items.count {
                haversineMeters(item.latitude, item.longitude, it.latitude, it.longitude) <= 50.0
            }
            out[item.id] = count
        }
        return out
    }

    /**
     * Great-circle distance in metres on a sphere of radius 6,371,000 m, for example 0.001 degrees
     * of latitude is 6371000 × 0.001 × π/180 ≈ 111 m.
     */
    private fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return R * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    // Storage id behind a list item id, or null for dived items and ids without the expected prefix.
    private fun rawEntityIdOrNull(item: DiveSiteListItem): String? = when (item.source) {
        // takeIf rejects ids where removePrefix changed nothing: "recorded:abc" gives "abc", but
        // "abc" gives null.
        DiveSiteSource.RECORDED -> item.id.removePrefix("recorded:").takeIf { it != item.id }
        DiveSiteSource.WISHLIST -> item.id.removePrefix("wishlist:").takeIf { it != item.id }
        DiveSiteSource.DIVED -> null
    }
}
