/*
 * Stores the selected dives as AI context in the view model, then navigates to the "ai" route.
 */
package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class AiContextNavigator(
  private val aiViewModel: AiViewModel,
  private val navController: NavHostController,
) : (List<DiveLog>) -> Unit {
  override fun invoke(selectedDives: List<DiveLog>) {
    aiViewModel.setContextDives(selectedDives)
    navController.navigate("ai") {
      // Popping to the start destination with saveState, plus restoreState, means repeated calls
      // restore the existing screen instead of stacking copies.
      popUpTo(navController.graph.findStartDestination().id) { saveState = true }
      launchSingleTop = true
      restoreState = true
    }
  }
}
