/*
 * Holds a site's name and coordinates, each of which may be null.
 */
package com.welvavo

internal data class BackendDiscoverySite(
    val name: String?,
    val lat: Double?,
    val lng: Double?
)
