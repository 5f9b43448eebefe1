/*
 * Renders six bottom navigation items whose highlight comes from plain string comparison against
 * currentRoute, so a null route highlights none and the detail routes dive_detail and
 * add_dive_site light up their parent tab. Each click navigates with launchSingleTop, so tapping
 * the tab already on top does not push a duplicate copy of that destination. Two tabs touch view
 * models before navigating: My Dives reloads its list, and AI receives the dive list held at the
 * moment of the tap.
 */
package com.welvavo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/** Bottom navigation items; detail routes keep their parent tab selected. */
@Composable
internal fun RowScope.NavigationBarContent(
    currentRoute: String?,
    navController: NavHostController,
    bottomNavLabel: @Composable (String) -> Unit,
    myDivesViewModel: MyDivesViewModel,
    aiViewModel: AiViewModel
) {
    NavigationBarItem(
        selected = currentRoute == "dashboard",
        onClick = { navController.navigate("dashboard") { launchSingleTop = true } },
        icon = { Icon(Icons.Filled.Home, contentDescription = null) },
        label = { bottomNavLabel("Dashboard") }
    )
    // loadDives runs on every tap, even when my_dives is already showing, so the list is refreshed
    // before (or without) any new screen being pushed.
    NavigationBarItem(
        selected = currentRoute == "my_dives" || currentRoute == "dive_detail",
        onClick = {
            myDivesViewModel.loadDives()
            navController.navigate("my_dives") { launchSingleTop = true }
        },
        icon = { Icon(Icons.Filled.List, contentDescription = null) },
        label = { bottomNavLabel("My Dives") }
    )
    NavigationBarItem(
        selected = currentRoute == "pre_dive",
        onClick = { navController.navigate("pre_dive") { launchSingleTop = true } },
        icon = { Icon(Icons.Filled.CheckCircle, contentDescription = null) },
        label = { bottomNavLabel("Pre-Dive") }
    )
    NavigationBarItem(
        selected = currentRoute == "map",
        onClick = { navController.navigate("map") { launchSingleTop = true } },
        icon = { Icon(Icons.Filled.Place, contentDescription = null) },
        label = { bottomNavLabel("Map") }
    )
    // The AI view model gets a one-time snapshot of dives.value at click time; later changes to
    // the list reach it only on the next tap of this item.
    NavigationBarItem(
        selected = currentRoute == "ai",
        onClick = {
            aiViewModel.setAllDives(myDivesViewModel.dives.value)
            navController.navigate("ai") { launchSingleTop = true }
        },
        icon = { Icon(Icons.Filled.Star, contentDescription = null) },
        label = { bottomNavLabel("AI") }
    )
    // Add Dive Site is treated as a child of Hub, so Hub stays highlighted while that form is
    // open.
    NavigationBarItem(
        selected = currentRoute == "hub" || currentRoute == "add_dive_site",
        onClick = { navController.navigate("hub") { launchSingleTop = true } },
        icon = { Icon(Icons.Filled.Build, contentDescription = null) },
        label = { bottomNavLabel("Hub") }
    )
}
