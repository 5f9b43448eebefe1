/*
 * Sets the navigation options for the my_dives route, using MyDivesPopUpTo so that the popped
 * screens' state is saved.
 */
package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class MyDivesNavOptions(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // Popping to the start destination clears the screens above it, so switching tabs does not
        // keep growing the back stack.
        navOptionsBuilder.popUpTo(
            id = navController.graph.findStartDestination().id,
            popUpToBuilder = MyDivesPopUpTo(),
        )
        navOptionsBuilder.launchSingleTop = true
        // Restores any state saved the last time this route was popped.
        navOptionsBuilder.restoreState = true
    }
}
