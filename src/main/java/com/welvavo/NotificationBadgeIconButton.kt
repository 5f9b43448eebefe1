/*
 * Collects two view model flows and draws them as one bell button. The list's size drives the
 * badge and the severity picks the tint, so an emission from either flow recomposes the button.
 * Clicks go straight to the caller's handler; the button opens nothing itself.
 */
package com.welvavo

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color

/**
 * Bell icon of every top bar: a badge with the number of notifications, tinted by the highest
 * equipment severity.
 */
@Composable
fun NotificationBadgeIconButton(
    notificationViewModel: NotificationViewModel,
    onClick: () -> Unit,
) {
    val notifications by notificationViewModel.notifications.collectAsState()
    val severity by notificationViewModel.highestSeverity.collectAsState()
    // The when has no else branch, so it must cover every ServiceStatus value. OK keeps the
    // surrounding content colour.
    val tint = when (severity) {
        ServiceStatus.ALERT -> Color(0xFFE53935)
        ServiceStatus.WARNING -> Color(0xFFFFA000)
        ServiceStatus.OK -> LocalContentColor.current
    }
    IconButton(onClick = onClick) {
        BadgedBox(
            badge = {
                if (notifications.isNotEmpty()) Badge { Text(notifications.size.toString()) }
            }
        ) {
            Icon(Icons.Filled.Notifications, contentDescription = "Notifications", tint = tint)
        }
    }
}
