/*
 * Builds the full-screen dive map screen: an optional notification dialog, a search bar with a
 * suggestions or no-results strip beneath it, and a map area that fills the remaining height with
 * overlay panels on top. Map data is read from the MapState snapshot, while the panel flags,
 * search focus and site filter are caller-owned MutableState values that this code both reads and
 * writes from callbacks. The active filter decides which marker lists reach updateMapView and
 * which entries the side list shows. Overlays are stacked with zIndex: map at 0, side panels and
 * toggles at 1, discovery button at 2.
 */
package com.welvavo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Waves
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex

import kotlin.text.trim

// ── Full screen content ───────────────────────────────────────────────────────

@Composable
internal fun MapFullScreenContent(
    viewModel: DashboardViewModel,
    mapState: State<MapState>,
    notificationViewModel: NotificationViewModel,
    innerPadding: PaddingValues,
    onCenterOnGps: () -> Unit,
    showNotifications: MutableState<Boolean>,
    onNavigateToEquipment: (String) -> Unit,
    siteFilter: MutableState<DiveMapSiteFilter>,
    showDiscoveryPanel: MutableState<Boolean>,
    showMarinePanel: MutableState<Boolean>,
    showTripPicker: MutableState<Boolean>,
    searchFocused: MutableState<Boolean>,
    focusManager: FocusManager,
    density: Float,
) {
    // Both dialog callbacks clear the flag, so choosing an item closes the dialog first and then
    // navigates with that item's id.
    if (showNotifications.value) {
        NotificationDialog(
            viewModel = notificationViewModel,
            onNavigateToItem = { itemId ->
                showNotifications.value = false
                onNavigateToEquipment(itemId)
            },
            onDismiss = { showNotifications.value = false }
        )
    }

    Column(
        modifier              = androidx.compose.ui.Modifier
            .padding(innerPadding)
            .fillMaxSize(),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
    ) {
        // ── Trip picker ───────────────────────────────────────────────────
        Surface(
            modifier       = androidx.compose.ui.Modifier.fillMaxWidth(),
            tonalElevation = 2.dp
        ) {
            // The call's result is invoked at once by the trailing (), so the bar's content is
            // emitted inside this Surface on every recomposition.
            MapFullScreenSearchBar(
                viewModel          = viewModel,
                onCenterOnGps      = onCenterOnGps,
                state              = mapState,
                searchFocused      = searchFocused,
                showTripPicker     = showTripPicker
            )()
        }

        // ── Search suggestions dropdown ───────────────────────────────────
        val showSuggestionsDropdown = searchFocused.value &&
            (mapState.value.searchLoading || mapState.value.suggestions.isNotEmpty())
        // No-results needs focus, a hidden dropdown (not loading and no suggestions) and a trimmed
        // query of at least 3 characters. For example, "  ab " trims to 2 characters and shows
        // nothing, while "reef" with no suggestions and no load in progress shows the message.
        val showNoResults = searchFocused.value &&
            !showSuggestionsDropdown &&
            mapState.value.searchQuery.isNotBlank() &&
            mapState.value.searchQuery.trim().length >= 3

        // The dropdown is checked first, and showNoResults already requires it to be hidden, so at
        // most one strip appears under the search bar.
        if (showSuggestionsDropdown) {
            Surface(
                modifier       = androidx.compose.ui.Modifier.fillMaxWidth(),
                tonalElevation = 4.dp,
                shadowElevation = 2.dp
            ) {
                SearchSuggestionsContent(
                    mapState       = mapState,
                    focusManager   = focusManager,
                    viewModel      = viewModel
                )
            }
        } else if (showNoResults) {
            Surface(
                modifier       = androidx.compose.ui.Modifier.fillMaxWidth(),
                color          = MaterialTheme.colorScheme.surface,
                tonalElevation = 2.dp
            ) {
                NoSearchResults()
            }
        }

        // ── Map ───────────────────────────────────────────────────────────
        Box(
            modifier = androidx.compose.ui.Modifier
                .weight(1f)
                .fillMaxWidth()
                .clipToBounds(),
            contentAlignment = Alignment.TopStart
        ) {
            // Reading mapState.value in this scope makes the map area recompose whenever the state
            // object changes; every value below comes from this one snapshot.
            val s = mapState.value
            val liveCenter = s.center
            val liveZoom = s.zoom

            val conquestSites = s.conquestSites
            val recordedSites = s.recordedSites
            val wishlistSites = s.wishlistSites
            val discoverSites = s.discoverySites
            val basePin = s.basePin
            val vBounds = s.visibleBounds

            val activeFilter = siteFilter.value
            // With ALL, all three lists go to the map; with a single filter, only the matching
            // list is kept and the others become empty. The discovery list is not filtered here
            // and is always passed to updateMapView.
            val visibleConquest = if (activeFilter == DiveMapSiteFilter.ALL || activeFilter == DiveMapSiteFilter.DIVED) conquestSites else emptyList()
            val visibleRecorded = if (activeFilter == DiveMapSiteFilter.ALL || activeFilter == DiveMapSiteFilter.RECORDED) recordedSites else emptyList()
            val visibleWishlist = if (activeFilter == DiveMapSiteFilter.ALL || activeFilter == DiveMapSiteFilter.WISHLIST) wishlistSites else emptyList()
            // The list is rebuilt only when the filter, one of the four site lists or the visible
            // bounds change. Sites outside the bounds are dropped, and a null bounds keeps every
            // site. Under any filter except ALL, only sites of that category remain. Sorting uses
            // plain String order, so uppercase names come before lowercase ones, for example
            // "Zebra" before "reef".
            val allSites = remember(activeFilter, conquestSites, recordedSites, wishlistSites, discoverSites, vBounds) {
                (conquestSites.map {
                    // A null or blank dived-site name falls back to "Dive Site". Only dived sites
                    // carry maxDepth and lastDived into MarkerInfo; the other three sources pass
                    // null for both.
                    val name = it.name?.trim()?.takeIf(String::isNotBlank) ?: "Dive Site"
                    MapPanelSite(name, it.lat, it.lng, DiveMapSiteFilter.DIVED, MarkerInfo(it.name?.trim()?.takeIf(String::isNotBlank) ?: "Dive Site", it.lat, it.lng, it.maxDepth, it.lastDived, MarkerSource.DIVED), "Dived")
                } + recordedSites.map {
                    // Recorded names are non-null here, so a blank name after trimming becomes
                    // "Recorded Site" and is used for both the panel entry and the marker.
                    val name = it.name.trim().ifBlank { "Recorded Site" }
                    MapPanelSite(name, it.latitude, it.longitude, DiveMapSiteFilter.RECORDED, MarkerInfo(name, it.latitude, it.longitude, null, null, MarkerSource.RECORDED), "Recorded")
                } + wishlistSites.map {
                    val name = it.name.trim().ifBlank { "Wishlist Site" }
                    MapPanelSite(name, it.latitude, it.longitude, DiveMapSiteFilter.WISHLIST, MarkerInfo(name, it.latitude, it.longitude, null, null, MarkerSource.WISHLIST), "Wishlist")
                } + discoverSites.map {
                    val name = it.name.trim().ifBlank { "Dive Site" }
                    // Discovery entries get the "OSM" label and the DISCOVERY category, so they
                    // appear in the panel only under ALL or DISCOVERY.
                    MapPanelSite(name, it.lat, it.lng, DiveMapSiteFilter.DISCOVERY, MarkerInfo(name, it.lat, it.lng, null, null, MarkerSource.DISCOVERY), "OSM")
                }).let { items -> vBounds?.let { bounds -> items.filter { bounds.contains(it.lat, it.lng) } } ?: items }
                    .let { items -> when (activeFilter) { DiveMapSiteFilter.ALL -> items; else -> items.filter { it.category == activeFilter } } }
                    .sortedBy { it.name }
            }

            // The factory runs once, when the view is created, using the zoom and center from that
            // first composition. Later changes to position, bounds, markers and density reach the
            // same view through update, which runs again each time this scope recomposes.
            AndroidView(
                factory = { ctx -> createMapView(ctx, liveZoom, liveCenter, viewModel) },
                update = { mapView ->
                    updateMapView(
                        mapView      = mapView,
                        center       = liveCenter,
                        zoom         = liveZoom,
                        visibleBounds = vBounds,
                        viewModel    = viewModel,
                        conquest     = visibleConquest,
                        recorded     = visibleRecorded,
                        wishlist     = visibleWishlist,
                        discovery    = discoverSites,
                        basePin      = basePin,
                        density      = density
                    )
                },
                modifier = androidx.compose.ui.Modifier
                    .fillMaxSize()
                    .clipToBounds()
                    .zIndex(0f)
            )

            // Either the panel or its toggle button is shown, never both. Picking a filter writes
            // siteFilter, which rebuilds allSites and changes the marker lists. Selecting a site
            // asks the view model to focus its MarkerInfo and then closes the panel.
            if (showDiscoveryPanel.value) {
                Box(
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 8.dp, top = 8.dp, bottom = 8.dp)
                        .width(292.dp)
                        .zIndex(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    DiscoverySitesPanel(
                        sites = allSites,
                        loading = mapState.value.discoveryLoading,
                        currentFilter = activeFilter,
                        onFilterSelected = { siteFilter.value = it },
                        onClose = { showDiscoveryPanel.value = false },
                        onSiteSelected = {
                            viewModel.focusMarker(it.markerInfo)
                            showDiscoveryPanel.value = false
                        }
                    )
                }
            } else {
                // The button only sets the flag; the next recomposition swaps it for the panel at
                // the same top-start corner.
                SideToggleButton(
                    icon = Icons.AutoMirrored.Filled.FormatListBulleted,
                    contentDescription = "Open dive sites list",
                    onClick = { showDiscoveryPanel.value = true },
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.TopStart)
                        .padding(top = 8.dp, start = 8.dp)
                        .zIndex(1f)
                )
            }

            // The marine panel follows the same toggle pattern at the top-end corner and receives
            // the whole state snapshot instead of separate fields.
            if (showMarinePanel.value) {
                Box(
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .width(300.dp)
                        .zIndex(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    MarineConditionsSidePanel(
                        state = mapState.value,
                        onClose = { showMarinePanel.value = false }
                    )
                }
            } else {
                SideToggleButton(
                    icon = Icons.Filled.Waves,
                    contentDescription = "Open marine conditions",
                    onClick = { showMarinePanel.value = true },
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.dp, end = 8.dp)
                        .zIndex(1f)
                )
            }

            // Discovery button
            if (mapState.value.shouldShowDiscoveryButton || mapState.value.discoveryLoading) {
                // The button stays visible while a discovery load runs, even when
                // shouldShowDiscoveryButton is false, and its zIndex of 2 keeps it above both side
                // panels.
                Box(modifier = androidx.compose.ui.Modifier.align(Alignment.TopCenter).padding(top = 8.dp).zIndex(2f), contentAlignment = Alignment.TopStart) {
                    Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant, tonalElevation = 4.dp, shadowElevation = 4.dp) {
                        DiscoveryButton(viewModel, mapState)
                    }
                }
            }

        }
    }
}
