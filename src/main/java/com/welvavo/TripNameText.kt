/*
 * Shows a trip's name, with "Unnamed Trip" when the name is blank.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun TripNameText(trip: DiveTrip) {
    Text(trip.name.ifBlank { "Unnamed Trip" })
}
