package com.welvavo

/**
 * Gives a dive a new name and points it at the given location.
 */
internal fun DiveSiteRenamer(name: String, lat: Double, lng: Double): (BriefingDive) -> BriefingDive = {
    it.copy(siteName = name, latitude = lat, longitude = lng)
}
