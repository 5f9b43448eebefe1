package com.welvavo

/**
 * Pairs a site's position and filter category with its marker.
 */
internal data class MapPanelSite(
    val name: String,
    val lat: Double,
    val lng: Double,
    val category: DiveMapSiteFilter,
    val markerInfo: MarkerInfo,
    val subtitle: String
)
