/*
 * Navigates to the hub route, using HubNavOptions to pop to the start destination and restore
 * saved state.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class NavigateHubAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(
            route = "hub",
            builder = HubNavOptions(navController),
        )
    }
}
