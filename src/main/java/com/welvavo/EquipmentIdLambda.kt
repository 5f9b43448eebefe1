/*
 * Extracts an equipment item's id as a reusable, stateless function object.
 */
package com.welvavo

internal object EquipmentIdLambda : (Equipment) -> String {
    override fun invoke(equipment: Equipment): String = equipment.id
}
