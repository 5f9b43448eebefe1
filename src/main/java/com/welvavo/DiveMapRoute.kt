/*
 * Shows the full-screen dive map. MapRoute builds DiveMapRouteContent and runs it with the current
 * back stack entry. DiveMapRouteScreen gathers the dashboard state, the active briefing and the
 * trips, keeps marine conditions and GPS updates going while it is composed, and lays out the map
 * with a trip picker and a marker sheet on top. The panel, filter, picker and search flags are
 * remembered here and passed down as MutableStates, so MapFullScreenContent and this function's
 * dialogs read and change the same values.
 */
package com.welvavo

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.navigation.NavHostController
import androidx.navigation.NavBackStackEntry

/** The "map" destination: DiveMapRouteContent holds the navigation wiring. */
@Composable
fun AnimatedContentScope.MapRoute(
    dashboardViewModel: DashboardViewModel,
    preDiveViewModel: PreDiveViewModel,
    notificationViewModel: NotificationViewModel,
    navController: NavHostController,
) {
    // The content object is built on every recomposition, before the back stack is checked.
    val content = DiveMapRouteContent(dashboardViewModel, preDiveViewModel, notificationViewModel, navController)
    // With no current back stack entry the function returns and draws nothing.
    val entry: NavBackStackEntry = navController.currentBackStackEntry ?: return
    content(this, entry)
}

/** Leaves the map by popping it off the back stack. */
internal fun DiveMapBackAction(navController: NavHostController): () -> Unit = {
    navController.popBackStack()
}

/** A notification item picked on the map opens settings, as the dashboard's equipment link does. */
internal fun DiveMapSelectAction(navController: NavHostController): (String) -> Unit = {
    SettingsNavigator(navController)()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiveMapRouteScreen(
    dashboardViewModel: DashboardViewModel,
    preDiveViewModel: PreDiveViewModel,
    notificationViewModel: NotificationViewModel,
    onBack: () -> Unit,
    onSelectDive: (String) -> Unit,
    onOpenSettings: () -> Unit,
) {
    // Kept as a State object rather than delegated, because MapFullScreenContent takes the State
    // itself; the dialogs below read .value when they compose.
    val mapState = dashboardViewModel.state.collectAsState()
    val briefing by preDiveViewModel.activeBriefing.collectAsState()
    val trips by preDiveViewModel.trips.collectAsState()
    // These flags survive recomposition but not leaving the screen; each is shared with
    // MapFullScreenContent, and showTripPicker also opens the dialog further down.
    val showNotifications = remember { mutableStateOf(false) }
    val siteFilter = remember { mutableStateOf(DiveMapSiteFilter.ALL) }
    val showDiscoveryPanel = remember { mutableStateOf(false) }
    val showMarinePanel = remember { mutableStateOf(false) }
    val showTripPicker = remember { mutableStateOf(false) }
    val searchFocused = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Pixels per dp as a plain Float, passed down instead of the Density object.
    val density = LocalDensity.current.density

    // Marine conditions follow the next planned dive of the active briefing, or GPS when none.
    val nextDive = briefing?.dives.orEmpty().filter(PlannedDiveFilter).sortedWith(DashboardOrderComparator()).firstOrNull()
    // Null when the briefing has no tripId, when no trip in trips has that id, or when that trip's
    // location is null.
    val tripLocation = briefing?.tripId?.let { id -> trips.firstOrNull { it.id == id }?.location }
    // Reruns whenever the next dive or the trip location changes; a null location is passed as an
    // empty string.
    LaunchedEffect(nextDive, tripLocation) {
        UpdateMarineConditionsAction(dashboardViewModel, nextDive, tripLocation.orEmpty())()
    }
    // Keyed on the view model, so updates start once on entering composition and again only if the
    // view model changes; GpsUpdatesDisposable is the result that runs when the effect leaves.
    DisposableEffect(dashboardViewModel) {
        dashboardViewModel.startGpsUpdates()
        GpsUpdatesDisposable(dashboardViewModel)
    }

    Scaffold(topBar = { MapFullScreenTopBar(notificationViewModel, showNotifications)() }) { innerPadding ->
        MapFullScreenContent(
            viewModel = dashboardViewModel,
            mapState = mapState,
            notificationViewModel = notificationViewModel,
            innerPadding = innerPadding,
            onCenterOnGps = CenterOnGpsAction(dashboardViewModel),
            showNotifications = showNotifications,
            onNavigateToEquipment = onSelectDive,
            siteFilter = siteFilter,
            showDiscoveryPanel = showDiscoveryPanel,
            showMarinePanel = showMarinePanel,
            showTripPicker = showTripPicker,
            searchFocused = searchFocused,
            focusManager = focusManager,
            density = density,
        )
    }

    // The picker lists the trips in mapState, not the preDiveViewModel trips used for the marine
    // location above; each choice closes the dialog before it calls selectTrip.
    if (showTripPicker.value) {
        AlertDialog(
            onDismissRequest = { setShowTripPicker(showTripPicker, false) },
            title = { Text("Trips") },
            text = {
                androidx.compose.foundation.layout.Column {
                    // With no trips, only this message appears.
                    if (mapState.value.trips.isEmpty()) Text("No trips")
                    mapState.value.trips.forEach { trip ->
                        TextButton(onClick = {
                            setShowTripPicker(showTripPicker, false)
                            dashboardViewModel.selectTrip(trip)
                        }) { Text(trip.name) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { setShowTripPicker(showTripPicker, false) }) { Text("Close") } },
        )
    }

    // Marker sheet: save the tapped site as a wishlist site, or dismiss it.
    mapState.value.selectedMarker?.let { marker ->
        AlertDialog(
            onDismissRequest = dashboardViewModel::dismissMarker,
            title = { Text(marker.name) },
            text = {
                Text(
                    listOfNotNull(
                        "%.5f, %.5f".format(marker.lat, marker.lng),
                        marker.maxDepth?.let { "Max depth %.1f m".format(it) },
                        marker.lastDived?.let { "Last dived $it" },
                    ).joinToString("\n")
                )
            },
            confirmButton = {
                if (marker.source != MarkerSource.WISHLIST) {
                    // Only non-wishlist markers get this button; the save is followed by
                    // dismissMarker, the same call that the Close button and outside taps use.
                    TextButton(onClick = {
                        dashboardViewModel.saveMarkerAsWishlist(marker)
                        dashboardViewModel.dismissMarker()
                    }) { Text("Save to wishlist") }
                }
            },
            dismissButton = { TextButton(onClick = dashboardViewModel::dismissMarker) { Text("Close") } },
        )
    }
}
