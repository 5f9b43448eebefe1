/*
 * Pushes the "interviews" route with default navigation options each time it is invoked.
 */
package com.welvavo

import androidx.navigation.NavHostController

class InterviewsNavigator(
  private val navController: NavHostController,
) : () -> Unit {
  override fun invoke() {
    navController.navigate("interviews")
  }
}
