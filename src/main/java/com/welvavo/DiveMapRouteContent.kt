/*
 * Shows the dive map screen and wires its three actions to the nav controller. The invoke operator
 * matches a navigation graph's content signature but ignores the scope and back stack entry. The
 * back and select actions are built as separate callable objects.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

// The dive map route's Compose content.
internal class DiveMapRouteContent(
    private val dashboardViewModel: DashboardViewModel,
    private val preDiveViewModel: PreDiveViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        DiveMapRouteScreen(
            dashboardViewModel = dashboardViewModel,
            preDiveViewModel = preDiveViewModel,
            notificationViewModel = notificationViewModel,
            onBack = DiveMapBackAction(navController),
            onSelectDive = DiveMapSelectAction(navController),
            onOpenSettings = {
                navController.navigate("pre_dive") {
                    launchSingleTop = true
                    // Pops to the graph's start destination and saves its state, so repeated trips
                    // don't stack copies; restoreState then brings back any state saved earlier
                    // for pre_dive.
                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                    restoreState = true
                }
            },
        )
    }
}
