/*
 * Fetches public dive sites around a map center from the backend and publishes them to dashboard
 * state. The loading flag is raised before the request and lowered afterwards.
 */
package com.welvavo

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import org.osmdroid.util.GeoPoint

suspend fun DashboardViewModel.scheduleDiscoveryRefreshSuspend(
    scope: CoroutineScope,
    center: GeoPoint,
) {
    Log.d("WelvaVo", "discoveryRefresh START lat=${center.latitude} lng=${center.longitude}")
    _state.update { it.copy(discoveryLoading = true) }
    val sites = siteService.fetchPublicDiveSites(
        center.latitude,
        center.longitude,
        baseUrl = backendBaseUrl(),
        authToken = backendToken(),
    )
    // Throws if the scope was cancelled during the fetch, so a cancelled refresh never publishes
    // its sites.
    scope.ensureActive()
    if (sites != null) {
        Log.d("WelvaVo", "discoveryRefresh DONE: ${sites.size} sites")
        _state.update { it.copy(discoverySites = sites, discoveryLoading = false) }
    } else {
        Log.e("WelvaVo", "discoveryRefresh: failed")
        _state.update { it.copy(discoveryLoading = false) }
    }
}
