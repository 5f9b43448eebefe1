/*
 * Chooses where marine conditions are reported for the next dive: first the dive's own
 * coordinates, then a geocoded site name and trip label, and otherwise the device's GPS position.
 * The chosen point is stored in marineTargetOverride and shown as a label in state before a
 * weather refresh or a GPS fetch is requested.
 */
package com.welvavo

import kotlinx.coroutines.flow.update
import org.osmdroid.util.GeoPoint

suspend fun DashboardViewModel.updateMarineConditionsTargetSuspend(
    nextDive: BriefingDive?,
    siteName: String,
    tripLabel: String,
) {
    if (nextDive == null) {
        marineTargetOverride = null
        _state.update { it.copy(marineConditionsLocationText = "At current GPS location") }
        fetchGpsCenter(true)
        return
    }
    val diveTarget = when {
        nextDive.latitude != null && nextDive.longitude != null ->
            GeoPoint(nextDive.latitude.toDouble(), nextDive.longitude.toDouble())
        else -> {
            // Geocode the site name and trip label when the dive has no coordinates
            val query = listOf(siteName, tripLabel)
                .filter { it.isNotBlank() }
                .joinToString(", ")
                .takeIf { it.isNotBlank() }
                ?.let { siteService.geocode(it) }
            query
        }
    }
    if (diveTarget != null) {
        marineTargetOverride = diveTarget
        // The label prefers siteName, then tripLabel, and otherwise falls back to coordinates at
        // five decimals, so a latitude of 12.3456789 is shown as 12.34568.
        val label = listOf(siteName, tripLabel).firstOrNull { it.isNotBlank() }
            ?: "${"%.5f".format(diveTarget.latitude)}, ${"%.5f".format(diveTarget.longitude)}"
        _state.update { it.copy(marineConditionsLocationText = "At next dive location: $label") }
        scheduleWeatherRefreshIfAllowed(diveTarget, true)
    } else {
        marineTargetOverride = null
        _state.update { it.copy(marineConditionsLocationText = "At current GPS location") }
        fetchGpsCenter(true)
    }
}
