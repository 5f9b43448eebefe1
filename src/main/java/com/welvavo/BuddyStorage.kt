/*
 * Keeps the current user's buddies in the local database, keyed by the session user id or
 * "default" when none is set. Every public read and write first runs a one-time legacy import.
 * That import reads a JSON list from SharedPreferences through a lenient deserializer and writes
 * it only when the user has no rows yet. Writes stamp updatedAt with the current UTC time and mark
 * rows DIRTY. Delete keeps the row with deletion timestamps, and getAll filters those rows out.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.lang.reflect.Type
import java.util.UUID

/**
 * Buddy storage backed by [DiveSyncDb], partitioned by userId.
 * SharedPreferences/JSON storage is the legacy backing, read once to
 * migrate existing installs.
 */
class BuddyStorage(private val context: Context) {

    companion object {
        private const val LEGACY_PREFS = "divesync_buddies"
        private const val LEGACY_KEY_BASE = "buddies"

        private const val ENTITY_NAME = "Buddy"
    }

    /**
     * The custom adapter lets legacy records with missing fields or firstName/lastName parts still
     * map to a Buddy.
     */
    private val legacyGson: Gson = GsonBuilder()
        .registerTypeAdapter(Buddy::class.java, BuddyDeserializer())
        .create()

    /**
     * These are getters, not stored fields, so each access looks up the database again.
     */
    private val db get() = DiveSyncDb.get(context)
    private val dao get() = db.buddyDao()
    /**
     * This is evaluated on every access, so a user switch between calls changes which rows are
     * read and written.
     */
    private val userId: String get() = UserSession.currentUserId ?: "default"

    /**
     * The flag is set even when nothing was imported, so an empty or unparsable legacy store is
     * read only once per user. A user who already has stored rows is not overwritten.
     */
    private fun importLegacyIfNeeded() {
        // The flag is per user, for example "Buddy:u42", so each user gets a separate one-time
        // import.
        val migratedKey = "$ENTITY_NAME:$userId"
        if (db.isMigrated(migratedKey)) return
        val legacy = readLegacyPrefs()
        if (legacy.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) {
            dao.replaceAll(userId, legacy.map { it.toEntity(userId) })
        }
        // The entity-name flag records that the unscoped key has been taken.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(migratedKey)
    }

    private fun readLegacyPrefs(): List<Buddy> {
        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val scoped = prefs.getString(UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, userId), null)
        // The user-scoped key takes precedence; the unscoped base key is only the fallback, taken by
        // one user.
        val json = scoped ?: prefs.getString(LEGACY_KEY_BASE, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
            ?: return emptyList()
        // Malformed JSON becomes an empty list instead of an exception, and a null result from
        // fromJson is treated the same way, so the calling read or write still proceeds.
        return try {
            legacyGson.fromJson(json, object : TypeToken<List<Buddy>>() {}.type) ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Returns active (non-deleted) buddies.
     */
    fun getAll(): List<Buddy> = getAllIncludingDeleted().filter { it.deletedAt == null }

    /**
     * Soft-deleted rows are included here, and getAll relies on them being present so it can
     * filter them by deletedAt.
     */
    fun getAllIncludingDeleted(): List<Buddy> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    /**
     * Replaces this user's whole set with the given list, storing timestamps and sync state
     * exactly as passed, unlike add and update.
     */
    fun saveAll(list: List<Buddy>) {
        importLegacyIfNeeded()
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
    }

    fun add(buddy: Buddy): Buddy {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // An existing createdAt is kept and only a blank one is filled, so a blank createdAt and
        // updatedAt both get the same now.
        val saved = buddy.copy(
            createdAt = buddy.createdAt.ifBlank { now },
            updatedAt = now,
            syncState = SyncState.DIRTY
        )
        // Upsert means adding a buddy whose id already exists replaces that row.
        dao.upsert(saved.toEntity(userId))
        return saved
    }

    fun update(buddy: Buddy): Buddy {
        importLegacyIfNeeded()
        // Unlike add, createdAt is left as given, even if blank.
        val saved = buddy.copy(updatedAt = nowUtcIso(), syncState = SyncState.DIRTY)
        dao.upsert(saved.toEntity(userId))
        return saved
    }

    fun delete(id: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // Both timestamp arguments receive the same now and the state "DELETED"; the row stays, so
        // getAllIncludingDeleted still returns it.
        dao.softDelete(id, userId, now, now, "DELETED")
    }

    private class BuddyDeserializer : JsonDeserializer<Buddy> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            ctx: JsonDeserializationContext
        ): Buddy {
            val obj = json.asJsonObject
            // A legacy record without an id gets a fresh random UUID each time it is parsed.
            val id = obj.get("id")?.asString ?: UUID.randomUUID().toString()

            // Name is preferred; otherwise firstName and lastName are joined and trimmed. For
            // example, firstName "Ann" with no lastName gives "Ann", and neither part gives
            // "Unnamed Buddy".
            val nameVal = when {
                obj.has("name") && !obj.get("name").isJsonNull -> obj.get("name").asString
                else -> {
                    val firstName = obj.get("firstName")?.takeIf { !it.isJsonNull }?.asString ?: ""
                    val lastName = obj.get("lastName")?.takeIf { !it.isJsonNull }?.asString ?: ""
                    "$firstName $lastName".trim().ifBlank { "Unnamed Buddy" }
                }
            }

            // A missing or unknown syncState falls back to CLEAN, missing counters fall back to 0,
            // and absent optional fields stay null.
            return Buddy(
                id = id,
                name = nameVal,
                address = obj.get("address")?.takeIf { !it.isJsonNull }?.asString,
                email = obj.get("email")?.takeIf { !it.isJsonNull }?.asString,
                phone = obj.get("phone")?.takeIf { !it.isJsonNull }?.asString,
                createdAt = obj.get("createdAt")?.takeIf { !it.isJsonNull }?.asString ?: "",
                updatedAt = obj.get("updatedAt")?.takeIf { !it.isJsonNull }?.asString ?: "",
                deletedAt = obj.get("deletedAt")?.takeIf { !it.isJsonNull }?.asString,
                syncState = try { SyncState.valueOf(obj.get("syncState")?.asString ?: SyncState.CLEAN.name) } catch (_: Exception) { SyncState.CLEAN },
                syncVersion = obj.get("syncVersion")?.takeIf { !it.isJsonNull }?.asLong ?: 0L,
                rejectionCount = obj.get("rejectionCount")?.takeIf { !it.isJsonNull }?.asInt ?: 0,
                lastRejectedAt = obj.get("lastRejectedAt")?.takeIf { !it.isJsonNull }?.asString,
                lastServerVersionSeen = obj.get("lastServerVersionSeen")?.takeIf { !it.isJsonNull }?.asLong
            )
        }
    }
}
