/*
 * Exposes the WISHLIST kind of the synced dive-site store as WishlistSite values, copying each
 * stored record's id, text, coordinates and timestamps. Writes go through upsert,
 * upsertByCoordinates or updateMetadata, and only the last two normalize name and location text
 * first. findNearby loads every site via getAll and filters by great-circle distance in Kotlin, so
 * its cost grows with the number of stored sites.
 */
package com.welvavo

import android.content.Context
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class WishlistSiteStorage(context: Context) {
    private val syncedStorage = SyncedDiveSiteStorage(context)

    fun getAll(): List<WishlistSite> {
        return syncedStorage.getAll(kind = SyncedDiveSiteKind.WISHLIST)
            .map {
                WishlistSite(
                    it.id,
                    it.name,
                    it.locationLabel,
                    it.latitude,
                    it.longitude,
                    it.createdAt,
                    it.updatedAt,
                )
            }
    }

    fun save(site: WishlistSite): WishlistSite {
        // Fields are passed as given, without the trimming and length caps applied by
        // upsertByCoordinates and updateMetadata.
        val saved = syncedStorage.upsert(
            kind = SyncedDiveSiteKind.WISHLIST,
            id = site.id,
            name = site.name,
            locationLabel = site.locationLabel,
            latitude = site.latitude,
            longitude = site.longitude,
        )
        // The returned id and timestamps come from the stored record, not from the input site.
        return WishlistSite(
            saved.id,
            saved.name,
            saved.locationLabel,
            saved.latitude,
            saved.longitude,
            saved.createdAt,
            saved.updatedAt,
        )
    }

    fun delete(siteId: String): Boolean {
        return syncedStorage.softDelete(siteId)
    }

    fun upsertByCoordinates(
        name: String,
        locationLabel: String,
        latitude: Double,
        longitude: Double,
    ): WishlistSite {
        val saved = syncedStorage.upsertByCoordinates(
            kind = SyncedDiveSiteKind.WISHLIST,
            name = normalizeName(name),
            locationLabel = normalizeLocation(locationLabel),
            latitude = latitude,
            longitude = longitude,
        )
        return WishlistSite(
            saved.id,
            saved.name,
            saved.locationLabel,
            saved.latitude,
            saved.longitude,
            saved.createdAt,
            saved.updatedAt,
        )
    }

    fun updateMetadata(
        siteId: String,
        name: String,
        locationLabel: String,
    ): WishlistSite? {
        // Only the id is passed, not the kind; a null from the store ends the call with null.
        val updated = syncedStorage.updateMetadata(
            id = siteId,
            newName = normalizeName(name),
            locationLabel = normalizeLocation(locationLabel),
        ) ?: return null
        return WishlistSite(
            updated.id,
            updated.name,
            updated.locationLabel,
            updated.latitude,
            updated.longitude,
            updated.createdAt,
            updated.updatedAt,
        )
    }

    fun findNearby(
        latitude: Double,
        longitude: Double,
        radiusMeters: Double = 50.0,
    ): List<WishlistSiteMatch> {
        // Distances are measured from the query point to each site, and sites outside the radius
        // are dropped.
        return getAll()
            .mapNotNull { site ->
                val distance = haversineMeters(
                    lat1 = latitude,
                    lon1 = longitude,
                    lat2 = site.latitude,
                    lon2 = site.longitude,
                )
                // The radius is inclusive: a site exactly 50.0 m away is kept.
                if (distance <= radiusMeters) WishlistSiteMatch(site, distance) else null
            }
            .sortedBy { it.distanceM }
    }

    private fun normalizeName(raw: String): String {
        val trimmed = raw.trim()
        // Whitespace-only input becomes "No Name" before the 80-character cap, e.g. "   " gives
        // "No Name".
        val safe = if (trimmed.isBlank()) "No Name" else trimmed
        return safe.take(80)
    }

    private fun normalizeLocation(raw: String): String {
        // Unlike the name, an empty or blank location stays empty.
        return raw.trim().take(120)
    }

    private fun haversineMeters(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double,
    ): Double {
        // Treats the Earth as a sphere of this mean radius.
        val earthRadiusM = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a =
            sin(dLat / 2.0) * sin(dLat / 2.0) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLon / 2.0) * sin(dLon / 2.0)
        // Example: points 0.0004 degrees of latitude apart give c ≈ 6.98e-6 rad, about 44.5 m,
        // inside the default 50 m radius.
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
        return earthRadiusM * c
    }
}
