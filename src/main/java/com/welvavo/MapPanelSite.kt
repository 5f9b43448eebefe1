package com.welvavo

/**
 * Private to this file; pairs a site's position and filter category with its marker.
 */
private data class MapPanelSite(
    val name: String,
    val lat: Double,
    val lng: Double,
    val category: DiveMapSiteFilter,
    val markerInfo: MarkerInfo,
    val subtitle: String
)
