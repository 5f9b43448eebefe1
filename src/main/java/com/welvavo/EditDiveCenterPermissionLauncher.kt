/*
 * Requests one high-accuracy fix from the fused location provider and writes the result into the
 * given Compose state holders. The callback-based task is bridged into a suspend call, and the
 * state writes then move to the main dispatcher. A null fix or any thrown exception becomes a
 * message in validationError instead of coordinates.
 */
package com.welvavo

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableState
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun fetchCurrentLocation(
    context: Context,
    validationError: MutableState<String?>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>
) {
    try {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // Suspends until the task's success or failure listener resumes it; a failure is rethrown
        // here and handled by the catch below.
        val location = suspendCancellableCoroutine<Location?> { continuation ->
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener { location ->
                    continuation.resume(location)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }

        withContext(Dispatchers.Main) {
            if (location != null) {
                latitude.value = location.latitude
                longitude.value = location.longitude
                validationError.value = null
            } else {
                // Latitude and longitude keep their previous values when no fix is returned.
                validationError.value = "Unable to get location. Make sure GPS is enabled."
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            validationError.value = "Error getting location: ${e.message}"
        }
    }
}
