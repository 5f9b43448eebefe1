/*
 * Navigates to the pre_dive route, using PreDiveNavOptions to pop to the start destination and
 * restore saved state.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class NavigatePreDiveAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(
            route = "pre_dive",
            builder = PreDiveNavOptions(navController),
        )
    }
}
