/*
 * Turns the outcome of a location fetch into UI state. A null location or one rejected by
 * CoordinateValidation only sets validationError, while a valid one is written to latitude and
 * longitude and clears the error.
 */
package com.welvavo

import android.location.Location
import androidx.compose.runtime.MutableState

/** Stores a fetched location, or reports why it can't be used. */
internal suspend fun applyLocationResult(
    loc: Location?,
    validationError: MutableState<String?>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>
) {
    if (loc == null) {
        validationError.value = "Unable to obtain location. Ensure GPS is enabled."
    } else {
        val coordError: String? = CoordinateValidation.error(
            loc.latitude,
            loc.longitude
        )
        // On either error path the coordinates are left untouched, so a previously stored position
        // stays in place.
        if (coordError != null) {
            validationError.value = coordError
        } else {
            latitude.value = loc.latitude
            longitude.value = loc.longitude
            validationError.value = null
        }
    }
}
