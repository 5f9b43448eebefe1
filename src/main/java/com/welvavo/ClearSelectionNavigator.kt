/*
 * Clears the dive selection first, then pushes "dive_detail" with no pop-up or single-top options.
 */
package com.welvavo

import androidx.navigation.NavHostController

class ClearSelectionNavigator(
  private val myDivesViewModel: MyDivesViewModel,
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    myDivesViewModel.clearSelection()
    navController.navigate("dive_detail")
  }
}
