package com.welvavo

/**
 * Syncs the briefing header environment from the next planned dive's coordinates,
 * falling back to geocoding the site name and trip label when they are missing or invalid.
 */
internal suspend fun syncHeaderEnvironmentFromNextPlannedDive(
    nextDive: BriefingDive,
    siteName: String,
    tripLabel: String,
    model: PreDiveViewModel,
) {
    // Stored coordinates are used only when both are present and pass validation; otherwise the
    // site name and trip label are geocoded.
    val pairOrNull: Pair<Double, Double>? =
        if (nextDive.latitude != null &&
            nextDive.longitude != null &&
            CoordinateValidation.isValid(nextDive.latitude, nextDive.longitude)
        ) {
            Pair(nextDive.latitude, nextDive.longitude)
        } else {
            // Blank parts are dropped, so "Reef" with a blank label gives "Reef"; if both are
            // blank, there is no query and no geocode call.
            val query =
                listOfNotNull(
                      siteName.takeIf { it.isNotBlank() },
                      tripLabel.takeIf { it.isNotBlank() },
                  ).joinToString(", ")
                    .takeIf { it.isNotBlank() }
            val coord = query?.let { model.siteService.geocode(it) }
            if (coord != null) Pair(coord.latitude, coord.longitude) else null
        }
    // With no usable location, the header environment stays unchanged.
    pairOrNull?.let { (lat, lon) ->
        model.syncHeaderEnvironmentForLocation(lat, lon)
    }
}
