/*
 * Navigates to "pre_dive" as a top-level destination.
 */
package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class PreDiveNavigator(
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    navController.navigate("pre_dive") {
      // Popping to the start destination with saveState, plus restoreState, switches screens while
      // keeping each one's saved state.
      popUpTo(navController.graph.findStartDestination().id) { saveState = true }
      launchSingleTop = true
      restoreState = true
    }
  }
}
