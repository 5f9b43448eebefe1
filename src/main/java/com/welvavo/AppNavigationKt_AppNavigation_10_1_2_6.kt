/*
 * Composable content for the dive detail destination. It renders DiveDetailScreen with the dive,
 * settings, interview, AI and notification view models. It also supplies callbacks for going back,
 * asking the AI about a dive and opening an equipment entry, each built around the same navigation
 * controller. The screen call is bracketed by an optional trace start and end.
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

internal class AppNavigationKt_AppNavigation_10_1_2_6(
    private val myDivesViewModel: MyDivesViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val interviewViewModel: InterviewViewModel,
    private val aiViewModel: AiViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The animated scope and back stack entry go unused, so the shown dive must come from state
     * held in the view models, not from route arguments. The changed value is used only for
     * tracing.
     */
    override fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-1453979497, changed, -1, "com.welvavo.AppNavigation.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:514)")
        }
        // The trailing ints are the Compose change/stability flags for the screen's parameters.
        DiveDetailScreenKt.DiveDetailScreen(this.myDivesViewModel, this.settingsViewModel, this.interviewViewModel, this.aiViewModel, DiveDetailBackNavigator(this.navController), AskAiAboutDiveNavigator(this.aiViewModel, this.navController), DiveDetailEquipmentNavigator(this.navController), this.notificationViewModel, this.innerPadding, composer, (SettingsViewModel.`$stable` shl 3) or 0x1008 or (InterviewViewModel.`$stable` shl 6) or (NotificationViewModel.`$stable` shl 21), 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
