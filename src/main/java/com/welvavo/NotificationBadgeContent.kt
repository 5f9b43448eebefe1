/*
 * Shows the notification badge button and, once it is pressed, a notification dialog whose
 * visibility lives in local state. The dialog's first callback closes the dialog and then passes
 * the equipment id on. Its second callback only closes it.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
internal fun RowScope.NotificationBadgeContent(
    model: NotificationViewModel,
    onNavigateToEquipment: (String) -> Unit,
) {
    // Remembered so the flag survives recomposition; the dialog starts hidden.
    var showNotifications by remember { mutableStateOf(false) }
    NotificationBadgeIconButton(model) { showNotifications = true }
    if (showNotifications) NotificationDialog(
        model,
        { equipmentId ->
            showNotifications = false
            onNavigateToEquipment(equipmentId)
        },
        { showNotifications = false })
}
