/*
 * Builds the dashboard destination of a navigation graph: an `invoke` extension on
 * `AnimatedContentScope` composes `DashboardScreen` from the view models, padding and
 * `NavHostController` held as constructor fields. The dive computer's check state is collected
 * with lifecycle awareness and passed down. A one-time entry check runs through `LaunchedEffect`,
 * and the computer icon handler chooses between navigating and starting a new check based on the
 * current state. The navigation callbacks come from helper functions that share the same
 * `navController`, and the "scan" route is reached only after the view model's teardown completes
 * inside `navScope`.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds everything the route needs, so the composable body takes only the back stack entry;
 * `navScope` runs the coroutine started from the computer icon click.
 */
class DashboardRouteContent(
    private val diveComputerViewModel: DiveComputerViewModel,
    private val dashboardViewModel: DashboardViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val notificationViewModel: NotificationViewModel,
    private val innerPadding: PaddingValues,
    private val navController: NavHostController,
    private val myDivesViewModel: MyDivesViewModel,
    private val navScope: CoroutineScope,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Collection pauses while the lifecycle is below STARTED, and each new state value
        // triggers a recomposition that passes it to the screen.
        val sweState by diveComputerViewModel.computerCheckState.collectAsStateWithLifecycle()
        // Keyed on `Unit`, so the check runs once each time this destination enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) { checkComputerOnEntry(diveComputerViewModel) }
            DashboardScreen(
                dashboardViewModel = dashboardViewModel,
                settingsViewModel = settingsViewModel,
                notificationViewModel = notificationViewModel,
                onNavigateToHistory = dashboardAction2(navController),
                onNavigateToDebriefing = dashboardAction3(myDivesViewModel, navController),
                onNavigateToLiveSync = dashboardAction4(navController),
                onNavigateToScheduleDive = dashboardAction5(navController),
                onNavigateToAllTrips = dashboardAction6(navController),
                onNavigateToAllEquipment = dashboardAction7(navController),
                onNavigateToEquipment = EquipmentSettingsNavigator(navController),
                computerCheckState = sweState,
                onComputerIconClick = {
                    when (val state = diveComputerViewModel.computerCheckState.value) { // Read fresh state
                        is ComputerCheckState.NewDivesFound -> {
                            // Dives already found: go straight to selection
                            navController.navigate("select") { launchSingleTop = true }
                        }
                        is ComputerCheckState.NoComputerSaved -> {
                            // Await teardown of the current session before navigating to scan.
                            navScope.launch {
                                // Suspends until teardown finishes, so the navigation on the next
                                // line never runs before it.
                                diveComputerViewModel.awaitTeardown()
                                // `launchSingleTop` stops repeated taps from stacking a second
                                // "scan" entry on top of one already showing.
                                navController.navigate("scan") { launchSingleTop = true }
                            }
                        }
                        is ComputerCheckState.Scanning -> { /* Ignore */ }
                        else -> {
                            // Any other state: run a fresh check
                            diveComputerViewModel.quickDeltaCheck()
                        }
                    }
                },
                innerPadding = innerPadding,
                onNavigateToCertifications = dashboardAction8(navController),
            )
    }
}
