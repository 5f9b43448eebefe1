/*
 * Keeps the current user's dive sites, of the recorded and wishlist kinds, in a database table
 * through a DAO, with "default" as the user id when no session user is set. Every read goes
 * through getAllIncludingDeleted, which first runs a one-time import from older SharedPreferences
 * JSON stores. It then drops rows with invalid coordinates and writes that removal back. Single
 * edits go through upsert, which cleans the name and label and sets the sync state before writing
 * one row. softDelete stamps deletedAt but keeps the row, while saveAll and clear replace all of
 * the user's rows.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.util.UUID

class SyncedDiveSiteStorage(private val context: Context) {
    companion object {
        private const val ENTITY_NAME = "SyncedDiveSite"
        private const val LEGACY_PREFS = "divesync_synced_dive_sites"
        private const val LEGACY_KEY_SITES = "synced_dive_sites"
        private const val LEGACY_KEY_MIGRATED = "synced_dive_sites_migrated_v1"
    }

    /**
     * These are getters, so each use calls DiveSyncDb.get again and re-reads the session user; if
     * the user changes between calls, later steps touch the other user's rows.
     */
    private val db get() = DiveSyncDb.get(context)
    private val dao get() = db.syncedDiveSiteDao()
    private val userId get() = UserSession.currentUserId ?: "default"

    private fun importLegacyIfNeeded() {
        // The legacy stores are per user, so the flag is keyed by entity name and user.
        val migratedKey = "$ENTITY_NAME:$userId"
        // Once the flag is set the import never runs again for this user, even if it imported
        // nothing.
        if (db.isMigrated(migratedKey)) return
        val legacy = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val gson = Gson()
        val imported = mutableListOf<SyncedDiveSite>()

        // Once the legacy synced store exists it holds every site; otherwise rebuild from the older per-kind stores.
        if (legacy.getBoolean(UserScopedStorageMigration.scopedKey(LEGACY_KEY_MIGRATED, userId), false)) {
            // Parsing is lenient: a missing key, null JSON or a parse failure all give an empty
            // list, and sites failing coordinate validation are dropped.
            val json = legacy.getString(UserScopedStorageMigration.scopedKey(LEGACY_KEY_SITES, userId), "[]") ?: "[]"
            imported += runCatching {
                gson.fromJson<List<SyncedDiveSite>>(json, object : TypeToken<List<SyncedDiveSite>>() {}.type).orEmpty()
            }.getOrDefault(emptyList()).filter { CoordinateValidation.isValid(it.latitude, it.longitude) }
        } else {
            imported += importOldRecordedSites(gson)
            imported += importOldWishlistSites(gson)
        }

        // Only replace when something was imported and the user has no rows yet; an import must
        // not wipe rows already in the database.
        if (imported.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) {
            dao.replaceAll(userId, imported.map { it.toEntity(userId) })
        }
        // The flag is set even when nothing was written because the user already had rows, so in
        // that case the legacy data is skipped for good.
        db.markMigrated(migratedKey)
    }

    /**
     * Converts recorded sites into synced ones. The name is trimmed, a blank name becomes "No
     * Name", and the result is cut to 80 characters. The label is empty, and every row is DIRTY
     * with version 0 so it counts as unsynced.
     */
    private fun importOldRecordedSites(gson: Gson): List<SyncedDiveSite> {
        val sp = context.getSharedPreferences("divesync_dive_sites", Context.MODE_PRIVATE)
        val key = UserScopedStorageMigration.scopedKey("dive_sites", userId)
        val json = sp.getString(key, "[]") ?: "[]"
        val list = runCatching {
            gson.fromJson<List<DiveSite>>(json, object : TypeToken<List<DiveSite>>() {}.type).orEmpty()
        }.getOrDefault(emptyList())
        return list
            .filter { CoordinateValidation.isValid(it.latitude, it.longitude) }
            .map {
                SyncedDiveSite(
                    id = it.id,
                    kind = SyncedDiveSiteKind.RECORDED,
                    name = it.name.trim().ifBlank { "No Name" }.take(80),
                    locationLabel = "",
                    latitude = it.latitude,
                    longitude = it.longitude,
                    createdAt = it.createdAt.ifBlank { nowUtcIso() },
                    updatedAt = it.updatedAt.ifBlank { nowUtcIso() },
                    syncState = SyncState.DIRTY,
                    syncVersion = 0L
                )
            }
    }

    /**
     * Same conversion as for recorded sites, except that the wishlist location label is kept,
     * trimmed and cut to 120 characters.
     */
    private fun importOldWishlistSites(gson: Gson): List<SyncedDiveSite> {
        val sp = context.getSharedPreferences("divesync_wishlist_sites", Context.MODE_PRIVATE)
        val key = UserScopedStorageMigration.scopedKey("wishlist_sites", userId)
        val json = sp.getString(key, "[]") ?: "[]"
        val list = runCatching {
            gson.fromJson<List<WishlistSite>>(json, object : TypeToken<List<WishlistSite>>() {}.type).orEmpty()
        }.getOrDefault(emptyList())
        return list
            .filter { CoordinateValidation.isValid(it.latitude, it.longitude) }
            .map {
                SyncedDiveSite(
                    id = it.id,
                    kind = SyncedDiveSiteKind.WISHLIST,
                    name = it.name.trim().ifBlank { "No Name" }.take(80),
                    locationLabel = it.locationLabel.trim().take(120),
                    latitude = it.latitude,
                    longitude = it.longitude,
                    createdAt = it.createdAt.ifBlank { nowUtcIso() },
                    updatedAt = it.updatedAt.ifBlank { nowUtcIso() },
                    syncState = SyncState.DIRTY,
                    syncVersion = 0L
                )
            }
    }

    /**
     * This is a read that can write: if any stored row fails validation, saveAll rewrites the
     * user's whole row set without it.
     */
    fun getAllIncludingDeleted(): List<SyncedDiveSite> {
        importLegacyIfNeeded()
        val all = dao.getAllForUser(userId).map { it.toDomain() }
        val valid = all.filter { CoordinateValidation.isValid(it.latitude, it.longitude) }
        // Persist the removal of rows with invalid coordinates.
        if (valid.size != all.size) saveAll(valid)
        return valid
    }

    /**
     * updatedAt is a String, so the descending sort is lexicographic. Ties are ordered by
     * lowercased name, for example "alpha" before "Bravo".
     */
    fun getAll(kind: SyncedDiveSiteKind, includeDeleted: Boolean = false): List<SyncedDiveSite> =
        getAllIncludingDeleted()
            .asSequence()
            .filter { it.kind == kind }
            .filter { includeDeleted || it.deletedAt == null }
            .sortedWith(compareByDescending<SyncedDiveSite> { it.updatedAt }.thenBy { it.name.lowercase() })
            .toList()

    /**
     * The search includes soft-deleted rows, so rename, updateMetadata and softDelete also find
     * deleted sites.
     */
    fun getById(id: String): SyncedDiveSite? = getAllIncludingDeleted().firstOrNull { it.id == id }

    fun saveAll(list: List<SyncedDiveSite>) {
        importLegacyIfNeeded()
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
    }

    fun clear() = saveAll(emptyList())

    fun upsert(
        kind: SyncedDiveSiteKind,
        id: String?,
        name: String,
        locationLabel: String,
        latitude: Double,
        longitude: Double
    ): SyncedDiveSite {
        // Invalid coordinates throw before anything is read or written, using the validator's
        // message.
        CoordinateValidation.error(latitude, longitude)?.let { throw IllegalArgumentException(it) }
        val now = nowUtcIso()
        val cleanName = name.trim().ifBlank { "No Name" }.take(80)
        val cleanLocation = locationLabel.trim().take(120)
        val list = getAllIncludingDeleted().toMutableList()
        // A null or blank id always creates a new row. An unknown id gives index -1, getOrNull(-1)
        // gives null, and a new row is created that keeps the given id.
        val idx = if (id.isNullOrBlank()) -1 else list.indexOfFirst { it.id == id }
        val row = list.getOrNull(idx)
        // An update keeps the row's id, kind, createdAt and syncVersion, so the kind argument is
        // ignored here. Clearing deletedAt restores a soft-deleted site. LOCAL_ONLY stays
        // LOCAL_ONLY; any other state becomes DIRTY.
        val updated = if (row != null) {
            row.copy(
                name = cleanName,
                locationLabel = cleanLocation,
                latitude = latitude,
                longitude = longitude,
                updatedAt = now,
                deletedAt = null,
                syncState = if (row.syncState == SyncState.LOCAL_ONLY) SyncState.LOCAL_ONLY else SyncState.DIRTY
            )
        } else {
            SyncedDiveSite(
                id = id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
                kind = kind,
                name = cleanName,
                locationLabel = cleanLocation,
                latitude = latitude,
                longitude = longitude,
                createdAt = now,
                updatedAt = now,
                syncState = SyncState.DIRTY,
                syncVersion = 0L
            )
        }
        // Only this one row is written; the other rows are untouched.
        dao.upsert(updated.toEntity(userId))
        return updated
    }

    fun upsertByCoordinates(
        kind: SyncedDiveSiteKind,
        name: String,
        locationLabel: String,
        latitude: Double,
        longitude: Double
    ): SyncedDiveSite {
        // Matching uses exact Double equality, so 12.5 and 12.5000001 count as different sites.
        // Deleted rows are included, so adding a site at the same spot revives the old row and
        // keeps its id.
        val existing = getAll(kind, includeDeleted = true).firstOrNull { it.latitude == latitude && it.longitude == longitude }
        return upsert(kind, existing?.id, name, locationLabel, latitude, longitude)
    }

    fun rename(id: String, newName: String): SyncedDiveSite? {
        val site = getById(id) ?: return null
        // Returns null for an unknown id. Otherwise it keeps the label and coordinates, and
        // through upsert it also undeletes the site.
        return upsert(site.kind, site.id, newName, site.locationLabel, site.latitude, site.longitude)
    }

    fun updateMetadata(id: String, newName: String, locationLabel: String): SyncedDiveSite? {
        val site = getById(id) ?: return null
        return upsert(site.kind, site.id, newName, locationLabel, site.latitude, site.longitude)
    }

    /**
     * Returns false for an unknown id. The row stays stored, so getAll with includeDeleted still
     * returns it. A LOCAL_ONLY row keeps that state; any other becomes DELETED. Deleting an
     * already-deleted site moves deletedAt forward to the current time.
     */
    fun softDelete(id: String): Boolean {
        val site = getById(id) ?: return false
        val now = nowUtcIso()
        dao.upsert(
            site.copy(
                deletedAt = now,
                updatedAt = now,
                syncState = if (site.syncState == SyncState.LOCAL_ONLY) SyncState.LOCAL_ONLY else SyncState.DELETED
            ).toEntity(userId)
        )
        return true
    }
}
