/*
 * Navigates to the map route, using MapNavOptions to pop to the start destination and restore
 * saved state.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class NavigateMapAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(
            route = "map",
            builder = MapNavOptions(navController),
        )
    }
}
