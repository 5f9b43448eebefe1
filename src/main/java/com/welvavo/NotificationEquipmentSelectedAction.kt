/*
 * Callback for picking equipment from the notifications: it closes the notification panel first,
 * then navigates using that equipment's id.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class NotificationEquipmentSelectedAction(
    private val onNavigateToEquipment: (String) -> Unit,
    private val showNotifications: MutableState<Boolean>,
) : (String) -> Unit {

    override fun invoke(equipmentId: String) {
        showNotifications.value = false
        onNavigateToEquipment(equipmentId)
    }
}
