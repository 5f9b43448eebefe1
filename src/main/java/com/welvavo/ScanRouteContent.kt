/*
 * Shows the scan screen and moves to the select route once the screen reports a connection. The
 * private class and the public ScanRoute composable render the same ScanScreen with the same
 * arguments. The class form fits a graph's content signature but ignores its scope and entry.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// The scan route's Compose content; opens "select" once the dive computer is ready.
private class ScanRouteContent(
    private val diveComputerViewModel: DiveComputerViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ScanScreen(
            diveComputerViewModel = diveComputerViewModel,
            onConnected          = { navController.navigate("select") },
            contentPadding       = innerPadding,
        )
    }
}

/** The "scan" route. */
@Composable
fun ScanRoute(diveComputerViewModel: DiveComputerViewModel, innerPadding: PaddingValues, navController: NavHostController) {
    // Each onConnected call pushes a new select entry without launchSingleTop, so select sits
    // above scan; DiveSelectionRouteContent later pops scan inclusively after an import.
    ScanScreen(
        diveComputerViewModel = diveComputerViewModel,
        onConnected = { navController.navigate("select") },
        contentPadding = innerPadding,
    )
}
