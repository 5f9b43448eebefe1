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
    val navController = rememberNavController()
    val navScope = rememberCoroutineScope()

    // A reminder notification opens the dashboard on its area, once.
    val dashboardFocus by AppDeepLink.dashboardFocus.collectAsState()
    LaunchedEffect(dashboardFocus) {
        val focus = dashboardFocus ?: return@LaunchedEffect
        dashboardViewModel.requestFocus(focus)
        navController.navigate("dashboard") { launchSingleTop = true }
        AppDeepLink.clearDashboardFocus()
    }

    Scaffold { innerPadding ->
        NavHost(navController = navController, startDestination = "dashboard") {
            composable("dashboard") {
                DashboardRoute(
                    diveComputerViewModel, dashboardViewModel, settingsViewModel, notificationViewModel,
                    innerPadding, navController, myDivesViewModel, navScope,
                )
            }
            composable("scan") {
                ScanRoute(diveComputerViewModel, innerPadding, navController)
            }
            composable(
                "settings?openEquipmentId={openEquipmentId}",
                arguments = listOf(navArgument("openEquipmentId") { OpenEquipmentIdArgument(this) }),
            ) {
                SettingsRoute(settingsViewModel, notificationViewModel, innerPadding, navController)
            }
        }
    }
}
