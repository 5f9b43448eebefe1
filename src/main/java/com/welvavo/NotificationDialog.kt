/*
 * Shows the notification list in an alert dialog, read from the view model's flow, and asks the
 * view model to refresh it when the dialog enters composition. Each row's actions go back to the
 * view model (dismiss one reminder, clear all clearable) or out through the navigation callback.
 * The dialog never edits the list itself and redraws whenever the flow emits a new one. The Close
 * button and a tap outside both only call onDismiss.
 */
package com.welvavo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The bell's list: stored reminders (dismissable, clearable) and equipment service warnings
 * (opened with [onNavigateToItem] and the equipment id).
 */
@Composable
fun NotificationDialog(
    viewModel: NotificationViewModel,
    onNavigateToItem: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val notifications by viewModel.notifications.collectAsState()
    // Keyed on Unit, so the refresh runs once each time the dialog enters composition, not on
    // every recomposition. The first frame can show the list held from before the refresh.
    LaunchedEffect(Unit) { viewModel.refreshNotifications() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Notifications") },
        text = {
            if (notifications.isEmpty()) {
                Text("No notifications")
            } else {
                LazyColumn {
                    // Keying items by id keeps each row's state with its notification as the list
                    // changes. Ids must be unique, since LazyColumn throws on duplicate keys.
                    items(notifications, key = { it.id }) { notification ->
                        val equipmentId = notification.equipmentId
                        // Only rows with an equipment id are clickable. For rows without one the
                        // modifier is passed on unchanged, so tapping them does nothing.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .let { m -> if (equipmentId != null) m.clickable { onNavigateToItem(equipmentId) } else m }
                                .padding(vertical = 8.dp),
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    notification.title,
                                    style = MaterialTheme.typography.titleSmall,
                                    color = when (notification.severity) {
                                        ServiceStatus.ALERT -> Color(0xFFE53935)
                                        ServiceStatus.WARNING -> Color(0xFFFFA000)
                                        ServiceStatus.OK -> MaterialTheme.colorScheme.onSurface
                                    },
                                )
                                Text(notification.message, style = MaterialTheme.typography.bodyMedium)
                                notification.extendedText?.let {
                                    Text(it, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                            // Only reminders get a per-row dismiss button. Other kinds have no
                            // dismiss control in this dialog.
                            if (notification.kind == NotificationKind.REMINDER) {
                                IconButton(onClick = { viewModel.dismissBellNotification(notification.id) }) {
                                    Icon(Icons.Filled.Close, contentDescription = "Dismiss")
                                }
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        dismissButton = {
            if (notifications.any { it.kind == NotificationKind.REMINDER }) {
                // Clear all is offered only while at least one reminder is in the list, the same
                // kind that has per-row dismiss buttons.
                TextButton(onClick = { viewModel.clearAllClearable() }) { Text("Clear all") }
            }
        },
    )
}
