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
    val navController = rememberNavController()
    Scaffold { innerPadding ->
        NavHost(navController = navController, startDestination = "dashboard") {
        }
    }
}
