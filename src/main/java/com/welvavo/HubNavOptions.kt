/*
 * Sets the navigation options for the hub route. Unlike the other tabs, its pop-up-to step is
 * given SaveStateOnPopUp rather than a builder class of its own.
 */
package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class HubNavOptions(
    private val navController: NavHostController,
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        // Pop back to the graph's start destination, saving and restoring tab state
        navOptionsBuilder.popUpTo(
            id = navController.graph.findStartDestination().id,
            popUpToBuilder = SaveStateOnPopUp,
        )
        // With single-top set, a repeated tap on the hub tab does not push a second hub screen on
        // top of the current one.
        navOptionsBuilder.launchSingleTop = true
        navOptionsBuilder.restoreState = true
    }
}
