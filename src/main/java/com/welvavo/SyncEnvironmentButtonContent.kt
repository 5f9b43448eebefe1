/*
 * Fills the environment-sync button row according to whether header weather is loading.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SyncEnvironmentButtonContent(headerWeatherLoading: Boolean) {
    // While loading it shows no icon, a syncing label and the current content color. Otherwise it
    // shows a location icon with the normal sync label.
    if (headerWeatherLoading) {
        BriefingActionButtonContent(
            null,
            "Syncing Environment...",
            true,
            LocalContentColor.current,
        )
    } else {
        BriefingActionButtonContent(Icons.Filled.LocationOn, "Sync Environment From Next Dive")
    }
}
