/*
 * Writes the trip captured at construction into the shared editing state, replacing whatever trip
 * was there.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Opens the editor for [trip].
 */
class EditTripAction(
    private val trip: DiveTrip,
    private val editingTrip: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        editingTrip.value = trip
    }
}
