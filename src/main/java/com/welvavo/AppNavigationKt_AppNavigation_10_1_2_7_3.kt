package com.welvavo

import androidx.navigation.NavHostController

internal class AppNavigationKt_AppNavigation_10_1_2_7_3(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        // Default options push a new entry each time.
        this.navController.navigate("add_dive_site")
    }
}
