/*
 * Holds a latitude/longitude rectangle and checks whether a point lies inside it, with inclusive
 * edges, including boxes that wrap across the antimeridian.
 */
package com.welvavo

data class MapBounds(
    val southLat: Double,
    val northLat: Double,
    val westLng: Double,
    val eastLng: Double
) {
    fun contains(lat: Double, lng: Double): Boolean {
        val latInside = lat <= northLat && southLat <= lat
        // When west exceeds east, for example west 170 and east -170, both 175 and -175 pass
        // because meeting either side is enough.
        val lngInside = if (westLng <= eastLng) {
            lng <= eastLng && westLng <= lng
        } else {
            // Bounds crossing the antimeridian
            lng >= westLng || lng <= eastLng
        }
        return latInside && lngInside
    }
}
