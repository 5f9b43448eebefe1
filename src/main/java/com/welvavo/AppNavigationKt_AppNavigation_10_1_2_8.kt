/*
 * Composable content for the hub destination. It renders HubScreen with the hub and notification
 * view models and the inner padding, plus one callback that opens an equipment entry by id through
 * the navigation controller. The screen call is wrapped in an optional trace start and end pair.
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

internal class AppNavigationKt_AppNavigation_10_1_2_8(
    private val hubViewModel: HubViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Neither the animated scope nor the back stack entry is read, and changed is passed only to
     * the trace start.
     */
    override fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-473228715, changed, -1, "com.welvavo.AppNavigation.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:555)")
        }
        // The trailing ints are the Compose change/stability flags for the screen's parameters.
        HubScreenKt.HubScreen(this.hubViewModel, this.notificationViewModel, HubEquipmentNavigator(this.navController), this.innerPadding, composer, HubViewModel.`$stable` or (NotificationViewModel.`$stable` shl 3), 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
