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
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/** Route of the settings screen opened on one equipment item. */
fun settingsEquipmentRoute(equipmentId: String): String = "settings?openEquipmentId=$equipmentId"

/** The optional openEquipmentId argument of the settings route. */
internal fun OpenEquipmentIdArgument(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
    builder.nullable = true
    builder.defaultValue = null
}

/**
 * The signed-in app: the shared view models, the bottom bar and the navigation graph. Until every route of
 * AppNavGraph compiles, the NavHost registers the routes that do, each through AppNavGraph's own call.
 */
@Composable
fun AppNavigation() {
    val diveComputerViewModel: DiveComputerViewModel = viewModel()
    val dashboardViewModel: DashboardViewModel = viewModel()
    val settingsViewModel: SettingsViewModel = viewModel()
    val notificationViewModel: NotificationViewModel = viewModel()
    val myDivesViewModel: MyDivesViewModel = viewModel()
    val preDiveViewModel: PreDiveViewModel = viewModel()
    val interviewViewModel: InterviewViewModel = viewModel()
    val diveSitesViewModel: DiveSitesViewModel = viewModel()
    val hubViewModel: HubViewModel = viewModel()
    val aiViewModel: AiViewModel = viewModel()
    val navController = rememberNavController()
    val navScope = rememberCoroutineScope()
    val context = LocalContext.current
    val diverProfile by settingsViewModel.diverProfile.collectAsState()
    val globalMissingAdjustedFields = diverProfile.missingFieldsForAdjustedGf()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route?.substringBefore('?')

    // A reminder notification opens the dashboard on its area, once.
    val dashboardFocus by AppDeepLink.dashboardFocus.collectAsState()
    LaunchedEffect(dashboardFocus) {
        val focus = dashboardFocus ?: return@LaunchedEffect
        dashboardViewModel.requestFocus(focus)
        navController.navigate("dashboard") { launchSingleTop = true }
        AppDeepLink.clearDashboardFocus()
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                NavigationBarContent(currentRoute, navController, { Text(it) }, myDivesViewModel, aiViewModel)
            }
        },
    ) { innerPadding ->
        NavHost(navController = navController, startDestination = "dashboard") {
            composable("dashboard") {
                DashboardRoute(
                    diveComputerViewModel, dashboardViewModel, settingsViewModel, notificationViewModel,
                    innerPadding, navController, myDivesViewModel, navScope,
                )
            }
            composable("my_dives") {
                MyDivesRoute(
                    myDivesViewModel, settingsViewModel, notificationViewModel, innerPadding, navController,
                    navScope, diveComputerViewModel, aiViewModel, context,
                )
            }
            composable("dive_detail") {
                DiveDetailRoute(
                    myDivesViewModel, settingsViewModel, interviewViewModel, aiViewModel, notificationViewModel,
                    innerPadding, navController,
                )
            }
            composable("scan") {
                ScanRoute(diveComputerViewModel, innerPadding, navController)
            }
            composable("select") {
                SelectRoute(
                    diveComputerViewModel, interviewViewModel, aiViewModel, globalMissingAdjustedFields, innerPadding,
                    navController, myDivesViewModel, navScope,
                )
            }
            composable("dive_sites") {
                DiveSitesRoute(diveSitesViewModel, notificationViewModel, innerPadding, navController, myDivesViewModel)
            }
            composable("hub") {
                HubRoute(hubViewModel, notificationViewModel, innerPadding, navController)
            }
            composable("add_dive_site") {
                // Inside a destination, viewModel() is scoped to that back stack entry, so this state
                // is cleared once the screen is popped.
                val viewModel: AddDiveSiteViewModel = viewModel()
                AddDiveSiteScreen(
                    viewModel,
                    { navController.popBackStack() },
                    { diveSitesViewModel.refresh(); navController.popBackStack() },
                    innerPadding,
                )
            }
            composable("interviews") {
                InterviewsRoute(interviewViewModel, myDivesViewModel, aiViewModel, innerPadding, navController)
            }
            composable("dive_trips") {
                DiveTripsRoute(myDivesViewModel, settingsViewModel, notificationViewModel, innerPadding, navController)
            }
            composable("pre_dive") {
                PreDiveRoute(
                    preDiveViewModel, aiViewModel, settingsViewModel, notificationViewModel, innerPadding, navController,
                )
            }
            composable("ai") {
                AiRoute(
                    aiViewModel, myDivesViewModel, settingsViewModel, interviewViewModel, preDiveViewModel,
                    notificationViewModel, innerPadding, navController,
                )
            }
            composable(
                "settings?openEquipmentId={openEquipmentId}",
                arguments = listOf(navArgument("openEquipmentId") { OpenEquipmentIdArgument(this) }),
            ) {
                SettingsRoute(settingsViewModel, notificationViewModel, innerPadding, navController)
            }
            composable("certification_wallet") {
                CertificationWalletRoute(innerPadding, navController)
            }
            composable("acknowledgements") {
                AcknowledgementsRoute(navController)
            }
        }
    }
}
