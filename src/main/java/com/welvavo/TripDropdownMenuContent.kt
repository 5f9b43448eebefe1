/*
 * Builds the trip dropdown: a "Profile Defaults" entry, then one entry per available trip. Every
 * entry closes the menu when picked.
 */
package com.welvavo

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.TripDropdownMenuContent(
    availableTrips: List<DiveTrip>,
    viewModel: PreDiveViewModel,
    showTripMenu: MutableState<Boolean>,
) {
    // This entry is always first and clears the trip context. With no trips it is the only entry.
    DropdownMenuItem(
        text = { Text("Profile Defaults") },
        onClick = ClearTripContextAndHideMenu(viewModel, showTripMenu),
    )
    // Each entry keeps its own trip, so a click sets that trip's id.
    for (trip in availableTrips) {
        DropdownMenuItem(
            text = { TripNameText(trip) },
            onClick = SelectTripContext(viewModel, trip, showTripMenu),
        )
    }
}
