/*
 * Callback that opens the route built by settingsEquipmentRoute from an equipment id, with
 * single-top options.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class DiveDetailEquipmentNavigator(
    private val navController: NavHostController,
) : Function1<String, Unit> {
    override fun invoke(equipmentId: String) {
        this.navController.navigate(settingsEquipmentRoute(equipmentId), DiveDetailEquipmentNavOptions)
    }
}
