/*
 * Builds the signed-in shell: it creates ten view models, a nav controller and a coroutine scope,
 * then passes them all to the nav graph builder inside a Scaffold. The Scaffold's bottom bar is
 * driven by the current route. The settings helpers describe an optional equipment id that is
 * carried as a query parameter. A pending dashboard focus from AppDeepLink is handled once: the
 * dashboard view model receives the focus first, navigation follows, and the holder is cleared
 * afterwards.
 */
package com.welvavo

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/** Route of the settings screen opened on one equipment item. */
fun settingsEquipmentRoute(equipmentId: String): String = "settings?openEquipmentId=$equipmentId"

/** The optional openEquipmentId argument of the settings route. */
internal fun OpenEquipmentIdArgument(builder: NavArgumentBuilder) {
    // Making the argument nullable with a null default lets the settings destination open without
    // an equipment id in the route.
    builder.type = NavType.StringType
    builder.nullable = true
    builder.defaultValue = null
}

/** The signed-in app: the shared view models, the bottom bar and the navigation graph. */
@Composable
fun AppNavigation() {
    // These are created here, outside the NavHost, so they belong to the enclosing
    // ViewModelStoreOwner. The same instances are then handed to every destination the graph
    // builds.
    val diveComputerViewModel: DiveComputerViewModel = viewModel()
    val dashboardViewModel: DashboardViewModel = viewModel()
    val settingsViewModel: SettingsViewModel = viewModel()
    val notificationViewModel: NotificationViewModel = viewModel()
    val myDivesViewModel: MyDivesViewModel = viewModel()
    val preDiveViewModel: PreDiveViewModel = viewModel()
    val interviewViewModel: InterviewViewModel = viewModel()
    val aiViewModel: AiViewModel = viewModel()
    val diveSitesViewModel: DiveSitesViewModel = viewModel()
    val hubViewModel: HubViewModel = viewModel()
    val navController = rememberNavController()
    val navScope = rememberCoroutineScope()
    val context = LocalContext.current
    val diverProfile by settingsViewModel.diverProfile.collectAsState()
    // This is recomputed from each profile emission and passed down to the graph for every screen.
    val globalMissingAdjustedFields = diverProfile.missingFieldsForAdjustedGf()
    val backStackEntry by navController.currentBackStackEntryAsState()
    // The destination route is the pattern including its query part, and dropping it makes a
    // settings route with openEquipmentId compare as plain "settings" for the bottom bar.
    val currentRoute = backStackEntry?.destination?.route?.substringBefore('?')

    // A reminder notification opens the dashboard on its area, once.
    val dashboardFocus by AppDeepLink.dashboardFocus.collectAsState()
    // The effect is keyed on the focus value, so each new focus restarts it, and a null focus
    // returns at once.
    LaunchedEffect(dashboardFocus) {
        val focus = dashboardFocus ?: return@LaunchedEffect
        dashboardViewModel.requestFocus(focus)
        // Navigation is skipped while there is no back stack entry yet, since the start
        // destination is already the dashboard. Single top keeps a dashboard already on top from
        // being stacked again.
        if (backStackEntry != null) navController.navigate("dashboard") { launchSingleTop = true }
        // The holder is cleared only after the focus has been handed to the view model and
        // navigation has been requested.
        AppDeepLink.clearDashboardFocus()
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarContent(currentRoute, navController, { Text(it) }, myDivesViewModel, aiViewModel)
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "dashboard",
            builder = AppNavGraph(
                diveComputerViewModel, dashboardViewModel, settingsViewModel, notificationViewModel,
                innerPadding, navController, myDivesViewModel, navScope, preDiveViewModel, interviewViewModel,
                aiViewModel, globalMissingAdjustedFields, context, diveSitesViewModel, hubViewModel,
            ),
        )
    }
}
