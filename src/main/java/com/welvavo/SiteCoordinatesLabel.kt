/*
 * Row content for the site-coordinates button: a location icon, a 6 dp gap and a one-line label.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class SiteCoordinatesLabel(
    private val hasGps: Boolean,
) {
    @Composable
    fun RowScope.Content() {
        // With a null content description, accessibility services skip the icon, and the label
        // text beside it describes the action.
        Icon(
            Icons.Filled.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(6.dp))
        // The label reads Update when hasGps is true and Record otherwise. Text that does not fit
        // is cut with an ellipsis, so the button stays on a single line.
        Text(
            text = if (hasGps) {
                "Update Dive Site Coordinates"
            } else {
                "Record Dive Site Coordinates"
            },
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
