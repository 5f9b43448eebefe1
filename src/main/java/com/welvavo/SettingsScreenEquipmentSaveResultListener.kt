/*
 * Handles an equipment save result: on success it clears the error flag and closes the
 * add-equipment form; on failure it only raises the error, leaving the form open.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SettingsScreenEquipmentSaveResultListener(
    private val equipmentSaveFailed: MutableState<Boolean>,
    private val showAddEquipment: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
    override fun invoke(saved: Boolean) {
        if (saved) {
            equipmentSaveFailed.value = false
            showAddEquipment.value = false
        } else {
            equipmentSaveFailed.value = true
        }
    }
}
