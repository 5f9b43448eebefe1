package com.welvavo

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/** Navigates to the dashboard, popping back to (but not past) the graph's start destination. */
internal class NavigateToDashboard(val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("dashboard") {
            // Keeping the start destination (inclusive = false) but clearing everything above it
            // means Back from the dashboard returns there, not to earlier screens.
            popUpTo(navController.graph.findStartDestination().id) { inclusive = false }
            // Avoids stacking a second dashboard when it is already on top.
            launchSingleTop = true
        }
    }
}
