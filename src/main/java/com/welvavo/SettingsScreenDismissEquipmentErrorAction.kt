/*
 * Sets equipmentSaveFailed to false and leaves the add-equipment form flag untouched.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissEquipmentErrorAction(
    private val equipmentSaveFailed: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        equipmentSaveFailed.value = false
    }
}
