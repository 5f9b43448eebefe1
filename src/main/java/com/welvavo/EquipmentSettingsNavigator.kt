/*
 * Navigates to the settings route built from the equipment id; launchSingleTop avoids a duplicate
 * when it is already on top.
 */
package com.welvavo

import androidx.navigation.NavHostController

class EquipmentSettingsNavigator(
  private val navController: NavHostController,
) : (String) -> Unit {
  override fun invoke(equipmentId: String) {
    navController.navigate(settingsEquipmentRoute(equipmentId)) { launchSingleTop = true }
  }
}
