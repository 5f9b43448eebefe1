/*
 * Checks that latitude and longitude are finite and within range. isValid and error apply the same
 * rules in the same order, so error returns null exactly when isValid returns true.
 */
package com.welvavo

object CoordinateValidation {
    fun isValid(latitude: Double, longitude: Double): Boolean {
        if (latitude.isNaN() || latitude.isInfinite()) return false
        if (longitude.isNaN() || longitude.isInfinite()) return false
        // Bounds are inclusive, so a latitude of 90 or -90 passes.
        if (latitude !in -90.0..90.0) return false
        if (longitude !in -180.0..180.0) return false
        return true
    }

    fun error(latitude: Double, longitude: Double): String? {
        if (latitude.isNaN() || latitude.isInfinite() || longitude.isNaN() || longitude.isInfinite()) {
            return "Coordinates must be finite numbers"
        }
        if (latitude !in -90.0..90.0) return "Latitude must be between -90 and 90"
        if (longitude !in -180.0..180.0) return "Longitude must be between -180 and 180"
        return null
    }
}
