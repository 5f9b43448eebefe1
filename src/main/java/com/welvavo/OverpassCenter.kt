/*
 * Holds a latitude and longitude, either of which may be null.
 */
package com.welvavo

internal data class OverpassCenter(
    val lat: Double?,
    val lon: Double?,
)
