package com.welvavo

/**
 * Tracks a nearby-site confirmation dialog that is waiting for user input.
 *
 * @property briefingDiveId Briefing mission ID linked to this pending choice.
 * @property latitude   Latitude of the dive site tapped on the map.
 * @property longitude  Longitude of the dive site tapped on the map.
 * @property proposedName Name suggested for the new custom site, or null when
 *                       none is available.
 * @property existingSite The closest existing site.
 * @property distanceM  Distance from the tapped point to [existingSite], in metres.
 * @property nearbyCount Number of existing sites found near the tapped point.
 */
internal data class PendingDiveSiteChoice(
    val briefingDiveId: String,
    val latitude: Double,
    val longitude: Double,
    val proposedName: String?,
    val existingSite: DiveSite,
    val distanceM: Double,
    val nearbyCount: Int,
)
