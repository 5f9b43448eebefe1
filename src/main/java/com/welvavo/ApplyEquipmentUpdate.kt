/*
 * Pushes an equipment list and its type names into the settings model's state.
 */
package com.welvavo

class ApplyEquipmentUpdate(
    private val model: SettingsViewModel,
    private val allEquipment: List<Equipment>,
    private val allTypes: List<String>
) {
    fun run() {
        model._equipment.value = allEquipment
        model._equipmentTypes.value = allTypes
    }
}
