package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

/** Pops up to the start destination saving its state, launching single-top and restoring state. */
internal class StartDestinationOptions(val navController: NavHostController) : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Saving the popped screens' state lets restoreState bring them back when the user returns
        // to this destination later.
        builder.popUpTo(navController.graph.findStartDestination().id, SaveStateOnPopUp)
        builder.launchSingleTop = true
        builder.restoreState = true
    }
}
