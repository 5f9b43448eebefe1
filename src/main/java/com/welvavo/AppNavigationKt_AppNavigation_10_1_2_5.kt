/*
 * Composable content for one navigation destination that renders MyDivesScreen. On each call it
 * builds new callback objects from the captured view models, navigation controller, coroutine
 * scope and context. It passes them to the screen as its navigation, scan, AI, import and export
 * actions, together with the shared notification view model and inner padding. The screen call
 * sits between an optional trace start and trace end, so a Compose trace can attribute the work to
 * this destination.
 */
package com.welvavo

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

/**
 * The captured values come from the enclosing navigation setup and are kept for the lifetime of
 * this lambda object, so every recomposition reuses the same view model instances.
 */
internal class AppNavigationKt_AppNavigation_10_1_2_5(
    private val myDivesViewModel: MyDivesViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
    private val navScope: CoroutineScope,
    private val diveComputerViewModel: DiveComputerViewModel,
    private val aiViewModel: AiViewModel,
    private val context: Context,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * The animated scope and back stack entry are never read, because the screen gets all its
     * inputs from captured fields. The changed value goes only to the trace start call.
     */
    override fun invoke(animatedContentScope: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Both trace calls are guarded by isTraceInProgress, so when tracing is off the method
        // only composes the screen.
        if (isTraceInProgress()) {
            traceEventStart(203128760, changed, -1, "com.welvavo.AppNavigation.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:444)")
        }
        // The trailing ints are the Compose change/stability flags for the screen's parameters.
        MyDivesScreenKt.MyDivesScreen(this.myDivesViewModel, this.settingsViewModel, MyDivesSelectDive(this.myDivesViewModel, this.navController), ClearSelectionNavigator(this.myDivesViewModel, this.navController), PreDiveNavigator(this.navController), TeardownScanLauncher(this.navScope, this.diveComputerViewModel, this.navController), DiveSitesNavigator(this.navController), DiveTripsNavigator(this.navController), InterviewsNavigator(this.navController), SettingsNavigator(this.navController), AiContextNavigator(this.aiViewModel, this.navController), ImportSsrfHandler(this.myDivesViewModel), ImportFitHandler(this.myDivesViewModel), ExportSsrfHandler(this.myDivesViewModel, this.context), EquipmentSettingsNavigator(this.navController), this.notificationViewModel, this.innerPadding, composer, (SettingsViewModel.`$stable` shl 3) or 8, NotificationViewModel.`$stable` shl 15, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
