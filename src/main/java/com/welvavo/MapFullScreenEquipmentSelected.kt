/*
 * Callback taking an equipment id that first sets showNotifications to false, then passes the same
 * id on to onNavigateToEquipment.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class MapFullScreenEquipmentSelected(
    private val onNavigateToEquipment: (String) -> Unit,
    private val showNotifications: MutableState<Boolean>,
) : Function1<String, Unit> {
    public override operator fun invoke(equipmentId: String) {
        showNotifications.value = false
        onNavigateToEquipment(equipmentId)
    }
}
