package com.welvavo

import androidx.navigation.NavHostController

internal class AppNavigationKt_AppNavigation_10_1_2_7_1(
    private val navController: NavHostController,
) : Function0<Unit> {
    /**
     * Back action. The result of popBackStack is ignored.
     */
    override fun invoke() {
        this.navController.popBackStack()
    }
}
