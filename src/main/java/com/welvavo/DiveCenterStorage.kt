package com.welvavo

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveCenterDao
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.util.UUID

/**
 * Storage for dive centers.
 *
 * Backed by Room, per-account. Migrates pre-existing SharedPreferences
 * data into Room on first access (see [importLegacyIfNeeded]).
 *
 * IMPORTANT: [delete] is a SOFT delete (see [com.welvavo.db.DiveCenterEntity.deletedAt]).
 * Use [getAll] for UI display (excludes soft-deleted rows). Use [getAllIncludingDeleted]
 * when soft-deleted tombstones are needed as well.
 */
class DiveCenterStorage(private val context: Context) {

    private val db: DiveSyncDb get() = DiveSyncDb.get(context)
    private val dao: DiveCenterDao get() = db.diveCenterDao()
    /**
     * Without a signed-in user, rows are read and written under "default", so they are shared by
     * every signed-out session.
     */
    private val userId: String get() = UserSession.currentUserId ?: "default"

    private val legacyGson = GsonBuilder()
        .registerTypeAdapter(DiveCenter::class.java, DiveCenterDeserializer())
        .create()

    /**
     * Reads from the pre-Room SharedPreferences store, preferring the user-scoped key and
     * falling back to the legacy global key.
     */
    private fun readLegacyPrefs(): List<DiveCenter> {
        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        // The user-scoped key wins; the unscoped global key is read only when the scoped one is
        // absent, and only by the first user to import.
        val raw = prefs.getString(UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, userId), null)
            ?: prefs.getString(LEGACY_KEY_BASE, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
            ?: return emptyList()
        // Malformed JSON, a JSON null or a non-object element yields an empty list, which the
        // import treats as nothing to import.
        return try {
            val type = object : TypeToken<List<DiveCenter>>() {}.type
            legacyGson.fromJson<List<DiveCenter>>(raw, type) ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Runs once per user. Reads the old SharedPreferences blob and, if it holds any rows and the
     * current user has none in Room, stores them for that user.
     */
    private fun importLegacyIfNeeded() {
        val migratedKey = "$ENTITY_NAME:$userId"
        if (db.isMigrated(migratedKey)) return
        val legacy = readLegacyPrefs()
        if (legacy.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) {
            // replaceAll drops this user's existing Room rows, tombstones included, before writing
            // the legacy rows.
            dao.replaceAll(userId, legacy.map { it.toEntity(userId) })
        }
        // Set even when nothing was imported, so an empty or unreadable blob is never retried. If
        // replaceAll throws, the flag stays unset and the next access retries. The entity-name flag
        // records that the unscoped key has been taken.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(migratedKey)
    }

    /** Active (non-deleted-locally) dive centers only. */
    fun getAll(): List<DiveCenter> =
        getAllIncludingDeleted().filter { it.deletedAt == null }

    /** Includes soft-deleted tombstones. */
    fun getAllIncludingDeleted(): List<DiveCenter> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    fun saveAll(list: List<DiveCenter>) {
        importLegacyIfNeeded()
        // Stores the list exactly as given. No timestamps or sync state are stamped, and rows
        // missing from the list are removed.
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
    }

    /**
     * Add a new user-created dive center.
     * Stamps createdAt (if blank) + updatedAt and marks DIRTY (needs push).
     */
    fun add(center: DiveCenter): DiveCenter {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // A caller-supplied id and createdAt are kept; only blank ones are filled. For example, a
        // blank id gets a random UUID.
        val toSave = center.copy(
            id = if (center.id.isBlank()) UUID.randomUUID().toString() else center.id,
            createdAt = if (center.createdAt.isBlank()) now else center.createdAt,
            updatedAt = now,
            syncState = SyncState.DIRTY
        )
        dao.upsert(toSave.toEntity(userId))
        return toSave
    }

    /** Update an existing dive center. Stamps updatedAt + marks DIRTY (needs push). */
    fun update(center: DiveCenter): DiveCenter {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // createdAt and deletedAt pass through unchanged. Because this is an upsert, an unknown id
        // inserts a new row.
        val updated = center.copy(
            updatedAt = now,
            syncState = SyncState.DIRTY
        )
        dao.upsert(updated.toEntity(userId))
        return updated
    }

    /**
     * Soft-delete: stamps [deletedAt]/[updatedAt] and sets the sync state to "DELETED".
     * The row stays in Room.
     */
    fun delete(id: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // Scoped by both id and userId, so another user's row with the same id is untouched.
        dao.softDelete(id, userId, deletedAt = now, updatedAt = now, syncState = "DELETED")
    }

    companion object {
        private const val LEGACY_PREFS = "divesync_dive_centers"
        private const val LEGACY_KEY_BASE = "diveCenters"
        private const val ENTITY_NAME = "DiveCenter"
    }

    /**
     * Handles legacy JSON data where fields may be absent or null.
     * Also ensures sync metadata fields exist with correct defaults.
     */
    private class DiveCenterDeserializer : JsonDeserializer<DiveCenter> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: java.lang.reflect.Type,
            ctx: JsonDeserializationContext
        ): DiveCenter {
            val obj = json.asJsonObject
            return DiveCenter(
                id = obj.get("id")?.asString ?: UUID.randomUUID().toString(),
                name = obj.get("name")?.takeIf { !it.isJsonNull }?.asString ?: "Unnamed Dive Center",
                storeId = obj.get("storeId")?.takeIf { !it.isJsonNull }?.asString,
                locationText = obj.get("locationText")?.takeIf { !it.isJsonNull }?.asString,
                latitude = obj.get("latitude")?.takeIf { !it.isJsonNull }?.asDouble,
                longitude = obj.get("longitude")?.takeIf { !it.isJsonNull }?.asDouble,
                stampImage = obj.get("stampImage")?.takeIf { !it.isJsonNull }?.asString,
                contactEmail = obj.get("contactEmail")?.takeIf { !it.isJsonNull }?.asString,
                contactPhone = obj.get("contactPhone")?.takeIf { !it.isJsonNull }?.asString,
                createdAt = obj.get("createdAt")?.takeIf { !it.isJsonNull }?.asString ?: "",
                updatedAt = obj.get("updatedAt")?.takeIf { !it.isJsonNull }?.asString ?: "",
                deletedAt = obj.get("deletedAt")?.takeIf { !it.isJsonNull }?.asString,
                syncState = try { SyncState.valueOf(obj.get("syncState")?.asString ?: "CLEAN") } catch (_: Exception) { SyncState.CLEAN },
                syncVersion = obj.get("syncVersion")?.takeIf { !it.isJsonNull }?.asLong ?: 0,
                rejectionCount = obj.get("rejectionCount")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                lastRejectedAt = obj.get("lastRejectedAt")?.takeIf { !it.isJsonNull }?.asString,
                lastServerVersionSeen = obj.get("lastServerVersionSeen")?.takeIf { !it.isJsonNull }?.asLong
            )
        }
    }
}
