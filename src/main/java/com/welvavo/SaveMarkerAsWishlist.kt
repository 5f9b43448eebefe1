/*
 * Saves a map marker to the wishlist, keyed by its coordinates, and records the current search
 * query as how it was added. It then reloads both synced site lists into dashboard state.
 */
package com.welvavo

import android.util.Log
import kotlinx.coroutines.flow.update

suspend fun DashboardViewModel.saveMarkerAsWishlistSuspend(info: MarkerInfo) {
    CoordinateValidation.error(info.lat, info.lng)?.let { msg ->
        Log.w("WelvaVo", "saveMarkerAsWishlist: skipped invalid coordinates: $msg")
        return
    }
    val addedVia = _state.value.searchQuery.trim()
    wishlistStorage.upsertByCoordinates(
        info.name,
        addedVia,
        info.lat,
        info.lng,
    )
    val recorded = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.RECORDED)
    val wishlist = syncedDiveSiteStorage.getAll(SyncedDiveSiteKind.WISHLIST)
    _state.update { it.copy(recordedSites = recorded, wishlistSites = wishlist) }
}
