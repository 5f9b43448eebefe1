/*
 * Lazy-list item button for recording dive site coordinates. A click branches on permission
 * status: granted starts recording, permanently denied opens app settings, and any other status
 * requests permission with recording as the follow-up. While location status is Recording, the
 * button is disabled and shows a progress label without an icon.
 */
package com.welvavo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.RecordLocationItem(
    permissionStatus: State<PermissionStatus>,
    startCoordinateRecording: () -> Unit,
    openAppSettings: () -> Unit,
    requestPermissionThen: (() -> Unit) -> Unit,
    locationStatus: State<LocationStatus>,
) {
    // Disabled only while a recording is in progress, so taps cannot start a second one.
    val isEnabled = locationStatus.value !is LocationStatus.Recording
    Button(
        onClick = remember(permissionStatus, startCoordinateRecording, openAppSettings, requestPermissionThen) {
            {
                // Reads the value at click time, so the remembered lambda sees the current
                // permission even though it is rebuilt only when the State objects or callbacks
                // change.
                when (permissionStatus.value) {
                    PermissionStatus.Granted -> startCoordinateRecording()
                    PermissionStatus.PermanentlyDenied -> openAppSettings()
                    else -> requestPermissionThen(startCoordinateRecording)
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        enabled = isEnabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = Color.Black,
            disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.38f),
            disabledContentColor = Color.Black.copy(alpha = 0.38f),
        ),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        content = {
            if (locationStatus.value is LocationStatus.Recording) {
                // Shown while the button is disabled, yet passed enabled = true and an explicit
                // black color.
                BriefingActionButtonContent(
                    icon = null,
                    text = "Getting location...",
                    enabled = true,
                    color = Color.Black,
                )
            } else {
                // The settings label appears only for PermanentlyDenied, matching the click branch
                // that opens app settings.
                BriefingActionButtonContent(
                    icon = Icons.Filled.LocationOn,
                    text = if (permissionStatus.value == PermissionStatus.PermanentlyDenied) "Open Settings to Allow Location" else "Record Dive Site Coordinates",
                )
            }
        },
    )
}
