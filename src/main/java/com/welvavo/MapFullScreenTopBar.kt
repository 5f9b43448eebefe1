/*
 * Composable top app bar titled "Map" whose action button sets the passed-in showNotifications
 * flag to true, the opposite of what the dismiss and equipment-selected callbacks do to their
 * flag.
 */
package com.welvavo

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * TopAppBar is marked experimental in Material 3, so using it requires this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class MapFullScreenTopBar(
    private val notificationViewModel: NotificationViewModel,
    private val showNotifications: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TopAppBar(
            title = { Text("Map") },
            actions = {
                // Opens the notifications panel from the badge button
                NotificationBadgeIconButton(notificationViewModel, { showNotifications.value = true })
            },
        )
    }
}
