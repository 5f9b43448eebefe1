/*
 * Holds a place name with its latitude and longitude as doubles.
 */
package com.welvavo

data class DiscoverySite(
    val name: String,
    val lat: Double,
    val lng: Double,
)
