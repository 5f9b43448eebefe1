/*
 * Keeps each user's dive professionals in a local database through a DAO, after a one-time import
 * of JSON from shared preferences. Every public method first calls importLegacyIfNeeded, so the
 * first access for a user copies legacy records into the database if that user has no rows yet.
 * Reads map entities to domain objects, while add and update stamp timestamps, mark the record
 * DIRTY and drop blank dive-center ids before upserting. Delete marks a row instead of removing
 * it, and getAll hides such rows by their deletedAt. Legacy JSON goes through a lenient
 * deserializer that fills defaults for missing or null fields.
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

class DiveProfessionalStorage(private val context: Context) {
    companion object {
        private const val LEGACY_KEY_BASE = "diveProfessionals"
        private const val ENTITY_NAME = "DiveProfessional"

        private const val LEGACY_PREFS = "divesync_dive_professionals"
    }

    private val legacyGson: Gson = GsonBuilder()
        .registerTypeAdapter(DiveProfessional::class.java, DiveProfessionalDeserializer())
        .create()

    private val db get() = DiveSyncDb.get(context)
    private val dao get() = db.diveProfessionalDao()
    /**
     * With no signed-in user, rows are read and written under the literal "default" id.
     */
    private val userId get() = UserSession.currentUserId ?: "default"

    private fun importLegacyIfNeeded() {
        // The migrated flag is keyed by entity name and user, so each user gets the import once.
        // A user who already has stored rows is not overwritten.
        val migratedKey = "$ENTITY_NAME:$userId"
        if (db.isMigrated(migratedKey)) return
        // Import only when the database holds nothing for this user, so existing rows always win
        // over preferences.
        if (dao.getAllForUser(userId).isEmpty()) {
            val legacy = readLegacyPrefs()
            if (legacy.isNotEmpty()) {
                dao.replaceAll(userId, legacy.map { it.toEntity(userId) })
            }
        }
        // This is set even when nothing was imported, so preferences are read at most once per user.
        // The entity-name flag records that the unscoped key has been taken.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(migratedKey)
    }

    private fun readLegacyPrefs(): List<DiveProfessional> {
        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val scopedKey = UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, userId)
        // Prefer the user-scoped key, then fall back to the unscoped legacy key, which only one user takes
        val json = prefs.getString(scopedKey, null)
            ?: prefs.getString(LEGACY_KEY_BASE, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
            ?: return emptyList()

        return try {
            // Malformed JSON and a JSON null both give an empty list, so a bad legacy entry cannot
            // block the migration flags from being set.
            legacyGson.fromJson(json, object : TypeToken<List<DiveProfessional>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Rows with any deletedAt value are hidden here; callers needing tombstones, such as sync, use
     * getAllIncludingDeleted.
     */
    fun getAll(): List<DiveProfessional> =
        getAllIncludingDeleted().filter { it.deletedAt == null }

    fun getAllIncludingDeleted(): List<DiveProfessional> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    fun saveAll(list: List<DiveProfessional>) {
        importLegacyIfNeeded()
        // Unlike add and update, items are stored exactly as given, with no timestamp, syncState
        // or id changes.
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
    }

    fun add(pro: DiveProfessional): DiveProfessional {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // Example: a pro with id "" and createdAt "" gets a fresh UUID and createdAt equal to
        // updatedAt; a pro with both set keeps them and only gets a new updatedAt.
        val newPro = pro.copy(
            id = if (pro.id.isBlank()) UUID.randomUUID().toString() else pro.id,
            createdAt = pro.createdAt.takeIf { it.isNotBlank() } ?: now,
            updatedAt = now,
            syncState = SyncState.DIRTY,
            workplaceDiveCenterIds = pro.workplaceDiveCenterIds.filter { it.isNotBlank() }
        )
        dao.upsert(newPro.toEntity(userId))
        return newPro
    }

    fun update(pro: DiveProfessional): DiveProfessional {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // The id and createdAt are kept as passed; only updatedAt, the DIRTY state and the cleaned
        // dive-center list change.
        val updated = pro.copy(
            updatedAt = now,
            syncState = SyncState.DIRTY,
            workplaceDiveCenterIds = pro.workplaceDiveCenterIds.filter { it.isNotBlank() }
        )
        dao.upsert(updated.toEntity(userId))
        return updated
    }

    fun delete(id: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // The same instant is passed for both time arguments, together with the "DELETED" state
        // string.
        dao.softDelete(id, userId, now, now, "DELETED")
    }

    /**
     * Built to survive older or partial records: absent or JSON-null fields fall back to defaults
     * instead of failing the whole list.
     */
    private class DiveProfessionalDeserializer : JsonDeserializer<DiveProfessional> {
        override fun deserialize(json: JsonElement, typeOfT: Type, ctx: JsonDeserializationContext): DiveProfessional {
            val obj = json.asJsonObject

            val id = obj.get("id")?.asString ?: UUID.randomUUID().toString()
            // A missing or null name becomes "Unnamed Professional", because the domain object
            // needs a name.
            val name = obj.get("name")?.let { if (it.isJsonNull) null else it.asString } ?: "Unnamed Professional"

            // Any problem with this field, such as a string where an array is expected, yields an
            // empty list instead of an error.
            val workplaceIds = try {
                obj.get("workplaceDiveCenterIds")?.let {
                    ctx.deserialize<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                } ?: emptyList()
            } catch (_: Throwable) {
                emptyList()
            }

            val memberId = obj.get("memberId")?.let { if (it.isJsonNull) null else it.asString }
            val proLevel = obj.get("proLevel")?.let { if (it.isJsonNull) null else it.asString }
            val contactEmail = obj.get("contactEmail")?.let { if (it.isJsonNull) null else it.asString }
            val contactPhone = obj.get("contactPhone")?.let { if (it.isJsonNull) null else it.asString }
            val signatureImage = obj.get("signatureImage")?.let { if (it.isJsonNull) null else it.asString }

            // Blank entries are dropped, e.g. ["a", " ", ""] becomes ["a"].
            val safeWorkplaceIds = workplaceIds.filter { it.isNotBlank() }

            val createdAt = obj.get("createdAt")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val updatedAt = obj.get("updatedAt")?.takeUnless { it.isJsonNull }?.asString ?: ""
            val deletedAt = obj.get("deletedAt")?.takeUnless { it.isJsonNull }?.asString
            // A missing, null or unknown state name falls back to CLEAN, so imported rows are not
            // flagged for upload unless stored as dirty.
            val syncState = try {
                SyncState.valueOf(obj.get("syncState")?.takeUnless { it.isJsonNull }?.asString ?: SyncState.CLEAN.name)
            } catch (e: Exception) {
                SyncState.CLEAN
            }
            // Counters default to zero, while lastRejectedAt and lastServerVersionSeen stay null
            // when absent.
            val syncVersion = obj.get("syncVersion")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
            val rejectionCount = obj.get("rejectionCount")?.takeUnless { it.isJsonNull }?.asInt ?: 0
            val lastRejectedAt = obj.get("lastRejectedAt")?.takeUnless { it.isJsonNull }?.asString
            val lastServerVersionSeen = obj.get("lastServerVersionSeen")?.takeUnless { it.isJsonNull }?.asLong

            return DiveProfessional(
                id = id,
                name = name,
                memberId = memberId,
                proLevel = proLevel,
                contactEmail = contactEmail,
                contactPhone = contactPhone,
                signatureImage = signatureImage,
                workplaceDiveCenterIds = safeWorkplaceIds,
                createdAt = createdAt,
                updatedAt = updatedAt,
                deletedAt = deletedAt,
                syncState = syncState,
                syncVersion = syncVersion,
                rejectionCount = rejectionCount,
                lastRejectedAt = lastRejectedAt,
                lastServerVersionSeen = lastServerVersionSeen
            )
        }
    }
}
