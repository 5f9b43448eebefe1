/*
 * Equipment click handler that closes the notifications panel first, then navigates to the chosen
 * equipment id.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class MyDivesEquipmentClick(
    private val onNavigateToEquipment: (String) -> Unit,
    private val showNotifications: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(equipmentId: String) {
        showNotifications.value = false
        onNavigateToEquipment(equipmentId)
    }
}
