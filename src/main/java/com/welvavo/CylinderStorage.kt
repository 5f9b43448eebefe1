package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.welvavo.db.CylinderDao
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.util.UUID

/**
 * Per-user storage for divers' **personal** cylinder list, backed by Room.
 * Stock cylinders (flagged [Cylinder.isStock]) are NOT persisted here, they come from
 * [stockCylinders] at runtime and are filtered out on write, so the Room store only ever
 * holds real user cylinders.
 * Legacy `divesync_cylinders` gson blob is imported once.
 */
class CylinderStorage(private val context: Context) {
    companion object {
        private const val ENTITY_NAME = "Cylinder"
        private const val LEGACY_PREFS = "divesync_cylinders"
        private const val LEGACY_KEY_BASE = "cylinders"
        private const val LEGACY_VER_BASE = "cylinders_version"
        private const val LEGACY_CURRENT_VER = 2
    }

    private val db: DiveSyncDb get() = DiveSyncDb.get(context)
    private val dao: CylinderDao get() = db.cylinderDao()
    private val legacyGson = Gson()

    private val currentUserId: String get() = UserSession.currentUserId ?: "default"

    // One-time import of the legacy gson blob into Room.
    private fun importLegacyIfNeeded() {
        // The flag is keyed by entity name and user, so the import runs once per user, and only
        // into a user with no stored rows.
        val migratedKey = "$ENTITY_NAME:$currentUserId"
        if (db.isMigrated(migratedKey)) return
        val fromLegacy = readLegacyPrefs().filterNot { it.isStock }
        if (fromLegacy.isNotEmpty() && dao.getAllForUser(currentUserId).isEmpty()) {
            dao.replaceAll(currentUserId, fromLegacy.map { it.toEntity(currentUserId) })
        }
        // This is set after the write, so a failed replaceAll leaves the import to retry on the
        // next call. The entity-name flag records that the unscoped key has been taken.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(migratedKey)
    }

    private fun readLegacyPrefs(): List<Cylinder> {
        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val scopedKey = com.welvavo.UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, currentUserId)
        val version = prefs.getInt(
            com.welvavo.UserScopedStorageMigration.scopedKey(LEGACY_VER_BASE, currentUserId),
            prefs.getInt(LEGACY_VER_BASE, 1)
        )
        // The version comes from the scoped key, then the unscoped one, then 1. Below 2, nothing
        // is imported, yet the import is still marked done.
        if (version < LEGACY_CURRENT_VER) return emptyList()
        val json = prefs.getString(scopedKey, null)
            ?: prefs.getString(LEGACY_KEY_BASE, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
            ?: return emptyList()
        // Unparseable JSON, or a null result from gson, yields an empty list rather than failing.
        return try {
            legacyGson.fromJson(json, LegacyCylinderListType().type) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    fun getAll(): List<Cylinder> {
        val stored = getStoredCylinders()
        // AL80 is flagged default only when no live stored cylinder is default, and a soft-deleted
        // default does not count. Stock entries always come first.
        val defaults = stockCylinders(!stored.any { it.deletedAt == null && it.isDefault }).toMutableList()
        defaults.addAll(stored.filter { it.deletedAt == null })
        return defaults
    }

    fun getAllIncludingDeleted(): List<Cylinder> {
        val stored = getStoredCylinders()
        val defaults = stockCylinders(!stored.any { it.deletedAt == null && it.isDefault }).toMutableList()
        defaults.addAll(stored)
        return defaults
    }

    private fun getStoredCylinders(): MutableList<Cylinder> {
        importLegacyIfNeeded()
        // Stock rows are dropped even if present in Room.
        return dao.getAllForUser(currentUserId).map { it.toDomain() }
            .filter { !it.isStock }
            .toMutableList()
    }

    fun saveAll(cylinders: List<Cylinder>) {
        importLegacyIfNeeded()
        val personal = cylinders.filterNot { it.isStock }
        dao.replaceAll(currentUserId, personal.map { it.toEntity(currentUserId) })
    }

    fun add(cylinder: Cylinder): Cylinder {
        importLegacyIfNeeded()
        // Stock cylinders are returned unchanged and never written.
        if (cylinder.isStock) return cylinder
        val now = nowUtcIso()
        // A non-blank createdAt is kept, while updatedAt and the dirty state are always reset.
        val written = cylinder.copy(
            createdAt = cylinder.createdAt.ifBlank { now },
            updatedAt = now,
            syncState = SyncState.DIRTY
        )
        dao.upsert(written.toEntity(currentUserId))
        return written
    }

    fun update(cylinder: Cylinder): Cylinder {
        importLegacyIfNeeded()
        if (cylinder.isStock) return cylinder
        val written = cylinder.copy(updatedAt = nowUtcIso(), syncState = SyncState.DIRTY)
        dao.upsert(written.toEntity(currentUserId))
        return written
    }

    fun delete(id: String) {
        importLegacyIfNeeded()
        // Stock cylinders are computed at runtime, there is nothing to soft-delete.
        if (getDefaultCylinders().any { it.id == id }) return
        val now = nowUtcIso()
        dao.softDelete(id, currentUserId, now, now, "DELETED")
    }

    /**
     * The diver's default cylinder, computed live: the stored default if there is one,
     * otherwise the stock AL80.
     */
    fun getDefault(): Cylinder? = getAll().firstOrNull { it.isDefault }

    /** Sets the given cylinder as the default. All others are unmarked. */
    fun setDefault(id: String) {
        val now = nowUtcIso()
        saveAll(getStoredCylinders().map {
            val isNew = it.id == id
            if (it.isDefault == isNew || it.deletedAt != null) it.copy(isDefault = isNew)
            else it.copy(isDefault = isNew, updatedAt = now, syncState = SyncState.DIRTY)
        }.toMutableList())
    }

    private fun stockCylinder(name: String, volumeL: Double, cylinderType: String,
                              workingPressure: Double, description: String,
                              isDefault: Boolean = false) = Cylinder(
        id = stockCylinderUUID(name, volumeL, cylinderType, workingPressure),
        name = name,
        volumeL = volumeL,
        cylinderType = cylinderType,
        workingPressure = workingPressure,
        description = description,
        isDefault = isDefault,
        isStock = true
    )

    private fun stockCylinders(useBuiltInDefault: Boolean): List<Cylinder> = listOf(
        stockCylinder("AL40", 5.8, "Aluminum", 207.0, "Compact aluminum stage tank."),
        stockCylinder("AL63", 9.0, "Aluminum", 207.0, "Popular for smaller divers."),
        stockCylinder("AL80", 11.1, "Aluminum", 207.0, "The global rental standard.", useBuiltInDefault),
        stockCylinder("LP85", 12.1, "Steel", 182.0, "Workhorse for technical diving."),
        stockCylinder("HP80", 10.1, "Steel", 237.0, "Compact high-pressure steel tank."),
        stockCylinder("HP100", 12.2, "Steel", 237.0, "Popular privately-owned steel tank."),
        stockCylinder("HP120", 15.3, "Steel", 237.0, "High-capacity steel tank.")
    )

    // Stock cylinders with AL80 as the built-in default.
    private fun getDefaultCylinders(): MutableList<Cylinder> = stockCylinders(true).toMutableList()

    // Deterministic id so stock cylinders keep the same id across runs.
    private fun stockCylinderUUID(name: String, volumeL: Double, cylinderType: String, workingPressure: Double?): String {
        // The id depends on name, volume, type and pressure only, not on isDefault or description.
        // Changing any seeded value or the prefix gives a different id. Doubles print as Kotlin
        // renders them, e.g. 11.1 and 207.0.
        val seed = "divesync.stock.cylinder|$name|$volumeL|$cylinderType|${workingPressure ?: -1.0}"
        return UUID.nameUUIDFromBytes(seed.toByteArray(Charsets.UTF_8)).toString()
    }
}
