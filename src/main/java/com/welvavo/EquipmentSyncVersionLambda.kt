/*
 * Reads an equipment item's sync version, which is null when none is set.
 */
package com.welvavo

internal object EquipmentSyncVersionLambda : (Equipment) -> Long? {
    override fun invoke(equipment: Equipment): Long? = equipment.syncVersion
}
