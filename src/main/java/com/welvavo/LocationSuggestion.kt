/*
 * Immutable value pairing a latitude and longitude with a display name.
 */
package com.welvavo

data class LocationSuggestion(
    val lat: Double,
    val lng: Double,
    val displayName: String
)
