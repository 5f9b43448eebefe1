/*
 * One response element: optional latitude, longitude, center and string tag map.
 */
package com.welvavo

internal data class OverpassElement(
    val lat: Double?,
    val lon: Double?,
    val center: OverpassCenter?,
    val tags: Map<String, String>?
)
