/*
 * Fills the trip-context button row with the chosen trip's name, or "Profile Defaults" when the
 * trip is null, and an arrow showing whether the menu is open.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun RowScope.TripContextButtonContent(
    selectedTrip: DiveTrip?,
    showTripMenu: MutableState<Boolean>,
) {
    // The weight makes the label take all spare width so the arrow stays at the row's end. Long
    // names are cut to one line with an ellipsis.
    Text(
        text = if (selectedTrip != null) "Trip Context: ${selectedTrip.name}" else "Trip Context: Profile Defaults",
        modifier = Modifier.weight(1f),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    // The arrow reads the shared menu flag, so it flips when the dropdown opens or closes.
    Icon(
        imageVector = if (showTripMenu.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
        contentDescription = null,
    )
}
