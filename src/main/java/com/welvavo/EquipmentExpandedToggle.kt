/*
 * A function object that flips the shared equipment-expanded flag each time it is invoked, so it
 * can serve wherever a () -> Unit handler is expected.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class EquipmentExpandedToggle(
  private val equipmentExpanded: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
    setEquipmentExpanded(equipmentExpanded, !isEquipmentExpanded(equipmentExpanded))
  }
}
