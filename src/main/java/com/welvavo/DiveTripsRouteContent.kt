/*
 * Composes the dive trips destination and wires `DiveTripsScreen`'s trip, equipment and back
 * callbacks to the `NavHostController`. A trip click first updates the shared `myDivesViewModel`
 * and then switches to "my_dives" as a top-level destination. An equipment click pushes the route
 * built by `settingsEquipmentRoute`.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Dive Trips destination — all view models are passed in from the
 * enclosing NavHost, so nothing is constructed here.
 */
class DiveTripsRouteContent(
    private val myDivesViewModel: MyDivesViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
            DiveTripsScreen(
                viewModel = myDivesViewModel,
                settingsViewModel = settingsViewModel,
                notificationViewModel = notificationViewModel,
                onTripClick = { tripId ->
                    myDivesViewModel.selectTripDives(tripId)
                    navController.navigate("my_dives") {
                        // Clears everything above the graph's start destination but saves that
                        // stack's state, so it can be restored when the user comes back later.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        // Restores any state saved earlier for "my_dives" instead of starting it
                        // fresh, and `launchSingleTop` keeps a duplicate from being pushed when it
                        // is already on top.
                        restoreState = true
                    }
                },
                onEquipmentClick = { equipmentId ->
                    navController.navigate(settingsEquipmentRoute(equipmentId)) { launchSingleTop = true }
                },
                onBack = { navController.popBackStack() },
                innerPadding = innerPadding
            )
    }
}
