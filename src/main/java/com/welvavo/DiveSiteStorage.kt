/*
 * Stores recorded dive sites in the synced storage under the RECORDED kind and converts each
 * synced record to a DiveSite on read. Every lookup rescans the full list. Nearby searches compare
 * great-circle distances against a radius in meters, which defaults to 50. Saving a point either
 * creates a new site or merges into the nearest site in range, and a merged site keeps its own
 * coordinates.
 */
package com.welvavo

import android.content.Context
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class DiveSiteStorage(context: Context) {
    private val syncedStorage = SyncedDiveSiteStorage(context)

    fun getAll(): List<DiveSite> =
        syncedStorage.getAll(SyncedDiveSiteKind.RECORDED).map { it.toDiveSite() }

    fun getById(id: String): DiveSite? = getAll().firstOrNull { it.id == id }

    fun saveAll(list: List<DiveSite>) {
        // Any id stored now but absent from the incoming list is soft-deleted after the upserts,
        // so the passed list replaces the stored set.
        val current = syncedStorage.getAll(SyncedDiveSiteKind.RECORDED, true).map { it.id }.toSet()
        val incoming = list.map { it.id }.toSet()
        list.forEach {
            syncedStorage.upsert(SyncedDiveSiteKind.RECORDED, it.id, it.name, "", it.latitude, it.longitude)
        }
        (current - incoming).forEach { syncedStorage.softDelete(it) }
    }

    fun renameSite(id: String, newName: String): DiveSite? =
        syncedStorage.rename(id, newName)?.toDiveSite()

    fun saveOrMergeNearby(
        latitude: Double,
        longitude: Double,
        name: String?,
        forceCreateSeparate: Boolean = false,
        radiusMeters: Double = 50.0,
    ): DiveSite {
        val coordinateError = CoordinateValidation.error(latitude, longitude)
        // Invalid coordinates throw IllegalArgumentException carrying the validation message.
        require(coordinateError == null) { coordinateError.orEmpty() }

        val currentSites = getAll()
        val normalizedName = normalizeName(name)
        // With forceCreateSeparate the merge search is skipped, so a new site is made even right
        // beside an existing one.
        val nearestMatch = if (forceCreateSeparate) null else nearestWithin(currentSites, latitude, longitude, radiusMeters)

        return if (nearestMatch == null) {
            syncedStorage.upsert(SyncedDiveSiteKind.RECORDED, null, normalizedName, "", latitude, longitude).toDiveSite()
        } else {
            // Merge into the nearby site; only replace its name if it was unnamed.
            val keepName = when {
                nearestMatch.site.name == "No Name" && normalizedName != "No Name" -> normalizedName
                else -> nearestMatch.site.name
            }
            // The match keeps its own coordinates, so saving a point 30 m away neither moves the
            // site nor adds a second one.
            syncedStorage.upsert(
                SyncedDiveSiteKind.RECORDED,
                nearestMatch.site.id,
                keepName,
                "",
                nearestMatch.site.latitude,
                nearestMatch.site.longitude,
            ).toDiveSite()
        }
    }

    fun deleteSite(id: String): Boolean = syncedStorage.softDelete(id)

    fun findNearby(latitude: Double, longitude: Double, radiusMeters: Double = 50.0): List<DiveSiteMatch> {
        return getAll()
            .map { site -> site to haversineMeters(latitude, longitude, site.latitude, site.longitude) }
            .filter { it.second <= radiusMeters }
            .sortedBy { it.second }
            .map { DiveSiteMatch(it.first, it.second) }
    }

    private fun nearestWithin(
        sites: List<DiveSite>,
        latitude: Double,
        longitude: Double,
        radiusMeters: Double,
    ): DiveSiteMatch? =
        sites
            .map { site -> site to haversineMeters(latitude, longitude, site.latitude, site.longitude) }
            .filter { it.second <= radiusMeters }
            .minByOrNull { it.second }
            ?.let { DiveSiteMatch(it.first, it.second) }

    private fun normalizeName(raw: String?): String {
        val trimmed = raw?.trim().orEmpty()
        // Null or blank input becomes "No Name", and longer names are cut to 80 characters.
        return if (trimmed.isBlank()) "No Name" else trimmed.take(80)
    }

    private fun haversineMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val earthRadiusMeters = 6_371_000.0
        val deltaLat = Math.toRadians(lat2 - lat1)
        val deltaLon = Math.toRadians(lon2 - lon1)
        // a is the squared half-chord between the points, c is the central angle in radians, and c
        // times the mean Earth radius gives meters, so one degree of latitude comes to about
        // 111,195 m.
        val a = sin(deltaLat / 2) * sin(deltaLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(deltaLon / 2) * sin(deltaLon / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return earthRadiusMeters * c
    }

    private fun SyncedDiveSite.toDiveSite(): DiveSite = DiveSite(id, name, latitude, longitude, createdAt, updatedAt)
}
