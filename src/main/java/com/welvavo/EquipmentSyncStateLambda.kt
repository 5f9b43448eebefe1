/*
 * Reads an equipment item's sync state as a reusable function object.
 */
package com.welvavo

internal object EquipmentSyncStateLambda : (Equipment) -> SyncState {
    override fun invoke(equipment: Equipment): SyncState = equipment.syncState
}
