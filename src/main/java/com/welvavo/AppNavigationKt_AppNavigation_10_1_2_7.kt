/*
 * Composable content for the dive sites destination, which renders DiveSitesScreen. Its callbacks
 * go back, add a site, open an equipment entry, or open a dive by id. Opening a dive by id works
 * through the captured MyDivesViewModel, so selection state is shared with the dive detail screen.
 * The screen call runs inside an optional trace start and end pair.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class AppNavigationKt_AppNavigation_10_1_2_7(
    private val diveSitesViewModel: DiveSitesViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
    private val myDivesViewModel: MyDivesViewModel,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The back stack entry and animated scope are ignored, and changed feeds only the trace start.
     * The nav controller is shared by all four callbacks built below.
     */
    override fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(1183879542, changed, -1, "com.welvavo.AppNavigation.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:534)")
        }
        // The trailing ints are the Compose change/stability flags for the screen's parameters.
        DiveSitesScreenKt.DiveSitesScreen(this.diveSitesViewModel, this.notificationViewModel, DiveSitesBackNavigator(this.navController), DiveDetailByIdNavigator(this.myDivesViewModel, this.navController), AddDiveSiteNavigator(this.navController), DiveSitesEquipmentNavigator(this.navController), this.innerPadding, composer, DiveSitesViewModel.`$stable` or (NotificationViewModel.`$stable` shl 3), 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
