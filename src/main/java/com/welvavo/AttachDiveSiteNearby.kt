/*
 * Given a location fix, this either saves or attaches a dive site for the briefing dive directly.
 * If the first nearby match's name conflicts with the dive's own site name, it stores a pending
 * choice for the user instead.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal suspend fun attachDiveSiteNearby(
    dive: BriefingDive,
    viewModel: PreDiveViewModel,
    lat: Double,
    lon: Double,
    pendingSiteChoice: MutableState<PendingDiveSiteChoice?>,
) {
    // A blank site name becomes null, so it counts as no proposed name.
    val siteName = dive.siteName.ifBlank { null }
    val matches = viewModel.findNearbyDiveSites(lat, lon, 50.0)
    val best = matches.firstOrNull()
    if (best != null && hasMeaningfulSiteNameConflict(best.site.name, siteName)) {
        pendingSiteChoice.value = PendingDiveSiteChoice(
            briefingDiveId = dive.id,
            latitude = lat,
            longitude = lon,
            proposedName = siteName,
            existingSite = best.site,
            distanceM = best.distanceM,
            nearbyCount = matches.size,
        )
    } else {
        viewModel.saveOrAttachDiveSiteForBriefingDive(
            dive.id, lat, lon, siteName
        )
    }
}
