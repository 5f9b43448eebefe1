/*
 * Flips this trip's membership in the shared selected-id set by assigning a new set.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class ToggleTripSelection(
    private val trip: DiveTrip,
    private val selectedTripIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        val current = selectedTripIds.value
        // Example: with {a, b}, trip a gives {b} and trip c gives {a, b, c}.
        selectedTripIds.value = if (current.contains(trip.id)) {
            current - trip.id
        } else {
            current + trip.id
        }
    }
}
