/*
 * Holds everything the map screen shows as one value: the camera position, optional visible bounds
 * and base pin, each kind of site list, weather, search input and results, and loading flags. By
 * default the map is empty and centred at 25, 45 at zoom 6.
 */
package com.welvavo

import org.osmdroid.util.GeoPoint

data class MapState(
    val center: GeoPoint = GeoPoint(25.0, 45.0),
    val zoom: Double = 6.0,
    val visibleBounds: MapBounds? = null,
    val basePin: GeoPoint? = null,
    val conquestSites: List<ConquestSite> = emptyList(),
    val recordedSites: List<SyncedDiveSite> = emptyList(),
    val wishlistSites: List<SyncedDiveSite> = emptyList(),
    val discoverySites: List<DiscoverySite> = emptyList(),
    val weather: MarineWeather? = null,
    val weatherLoading: Boolean = false,
    val selectedMarker: MarkerInfo? = null,
    val trips: List<DiveTrip> = emptyList(),
    val searchQuery: String = "",
    val searchLoading: Boolean = false,
    val suggestions: List<LocationSuggestion> = emptyList(),
    val marineConditionsLocationText: String = "At current GPS location",
    val shouldShowDiscoveryButton: Boolean = false,
    val discoveryLoading: Boolean = false,
    val lastSearchCenter: GeoPoint? = null
) {
    /**
     * Null weather gives false, because the safe call yields null and only an exact true passes
     * the comparison.
     */
    val workloadWarning: Boolean get() = weather?.workloadWarning == true
}
