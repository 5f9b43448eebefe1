/*
 * No-argument callback that navigates the given controller to the "add_dive_site" route.
 */
package com.welvavo

import androidx.navigation.NavHostController

internal class AddDiveSiteNavigator(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        this.navController.navigate("add_dive_site")
    }
}
