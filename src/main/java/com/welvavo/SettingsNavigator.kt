/*
 * Pushes the "settings" route with default navigation options each time it is invoked.
 */
package com.welvavo

import androidx.navigation.NavHostController

class SettingsNavigator(
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    navController.navigate("settings")
  }
}
