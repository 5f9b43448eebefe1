package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Top-level handler for equipment selection from notifications.
 * Closes the notifications panel and navigates to the equipment detail.
 */
private class EquipmentSelectedHandler(
    private val onNavigateToEquipment: (String) -> Unit,
    private val showNotifications: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * The panel flag is cleared before navigating, so it is not left open when the equipment
     * detail appears.
     */
    override fun invoke(equipmentId: String) {
        showNotifications.value = false
        onNavigateToEquipment(equipmentId)
    }
}
