/*
 * Pairs a dive site with its distance in meters from a queried point.
 */
package com.welvavo

data class DiveSiteMatch(
    val site: DiveSite,
    val distanceM: Double,
)
