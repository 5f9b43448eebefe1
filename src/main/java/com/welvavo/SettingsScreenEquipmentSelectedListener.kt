/*
 * Hides the notifications, then passes the chosen equipment id, together with the highlight state,
 * the expansion state and the list state, to the openEquipment extension on the given coroutine
 * scope.
 */
package com.welvavo

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SettingsScreenEquipmentSelectedListener(
    private val showNotifications: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val highlightEquipmentId: MutableState<String?>,
    private val equipmentExpanded: MutableState<Boolean>,
    private val listState: LazyListState,
) : Function1<String, Unit> {
    override fun invoke(equipmentId: String) {
        showNotifications.value = false
        // openEquipment runs with coroutineScope as its receiver, so any coroutine it starts there
        // is bound to that scope's lifetime.
        coroutineScope.openEquipment(
            highlightEquipmentId = highlightEquipmentId,
            equipmentExpanded = equipmentExpanded,
            listState = listState,
            equipmentId = equipmentId,
        )
    }
}
