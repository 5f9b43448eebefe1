/*
 * Navigates to "dive_trips" as a top-level destination.
 */
package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class DiveTripsNavigator(
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    navController.navigate("dive_trips") {
      // Popping to the start destination with saveState, plus restoreState, switches screens while
      // keeping each one's saved state.
      popUpTo(navController.graph.findStartDestination().id) { saveState = true }
      launchSingleTop = true
      restoreState = true
    }
  }
}
