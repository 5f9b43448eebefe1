/*
 * Keeps each user's certification records in a Room table, scoped by the session user id or
 * "default" when there is none. Every public read and write first runs importLegacyIfNeeded,
 * either directly or through getAllIncludingDeleted. That import runs once per user: it reads an
 * older JSON list from SharedPreferences, repairs each object with the normalize and ensure
 * helpers so Gson can map it, and writes the result only into an empty user table. Reads order
 * records by updatedAt, newest first, and keep one record per id. upsert and softDelete stamp
 * timestamps and move the sync state forward unless the record is LOCAL_ONLY.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.util.UUID

/**
 * Room-backed store for certification records.
 * [importLegacyIfNeeded] moves the legacy SharedPreferences JSON into the database once.
 */
class CertificationStorage(private val context: Context) {

    /**
     * The database is fetched through DiveSyncDb.get on every access rather than held in a field.
     */
    private val db: DiveSyncDb get() = DiveSyncDb.get(context)
    private val dao get() = db.certificationDao()

    /**
     * This is re-read on every access, so if the session user changes between calls, later calls
     * use the new user's rows and migration flag.
     */
    private val userId: String
        get() = UserSession.currentUserId ?: "default"

    private fun importLegacyIfNeeded() {
        val userMigrationKey = "$ENTITY_NAME:$userId"
        // Once this user's flag is set, the whole import is skipped.
        if (db.isMigrated(userMigrationKey)) return
        // This is shared across users. Only a user with no scoped blob who runs before the flag is
        // set can pick up the unscoped blob.
        val unscopedImported = db.isMigrated(ENTITY_NAME)

        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val gson = Gson()
        // The user-scoped key is tried first, then the unscoped key, which is imported only once.
        val json = prefs.getString(UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, userId), null)
            ?: if (unscopedImported) null else prefs.getString(LEGACY_KEY_BASE, null)
        if (json != null) {
            val legacy = parseLegacyJson(gson, json)
            if (legacy.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) {
                // Only a non-empty import into a user with no rows writes, so neither an empty or
                // unreadable blob nor a repeated import ever replaces the user's rows.
                dao.replaceAll(userId, legacy.map { it.toEntity(userId) })
            }
        }

        // Set even when no JSON was found or parsing failed, so the import runs at most once per
        // user. The entity-name flag records that the unscoped key has been consumed.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(userMigrationKey)
    }

    private fun parseLegacyJson(gson: Gson, json: String): List<CertificationRecord> {
        // Any parse or mapping exception yields an empty list. A root that is not an array is
        // treated as an empty array.
        return runCatching {
            val root = JsonParser.parseString(json)
            val array: JsonArray = if (root.isJsonArray) root.asJsonArray else JsonArray()
            // Only object entries are repaired. Other entries stay in the array unchanged.
            array.forEach { entry ->
                val obj = entry as? JsonObject ?: return@forEach
                normalizeRecordObject(obj)
            }
            val type = object : TypeToken<List<CertificationRecord>>() {}.type
            val parsed = gson.fromJson<List<CertificationRecord>>(array, type).orEmpty()
            // Sorting before distinctBy keeps the newest copy of each id. If id "a" appears with
            // updatedAt T1 and then T2 > T1, the T2 copy survives.
            parsed.sortedByDescending { it.updatedAt }.distinctBy { it.id }
        }.getOrElse { emptyList() }
    }

    /**
     * Soft-deleted rows are included here. Duplicates by id are collapsed the same way as in the
     * legacy import.
     */
    fun getAllIncludingDeleted(): List<CertificationRecord> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId)
            .map { it.toDomain() }
            .sortedByDescending { it.updatedAt }
            .distinctBy { it.id }
    }

    fun getAll(
        documentType: CertificationDocumentType,
        includeDeleted: Boolean = false
    ): List<CertificationRecord> {
        // Records of other document types are dropped. Soft-deleted records are dropped unless
        // includeDeleted is true.
        return getAllIncludingDeleted()
            .asSequence()
            .filter { it.documentType == documentType }
            .filter { includeDeleted || !it.isDeleted }
            .sortedByDescending { it.updatedAt }
            .toList()
    }

    fun getById(id: String): CertificationRecord? {
        // Soft-deleted records are found too, so upsert treats a deleted id as existing.
        return getAllIncludingDeleted().firstOrNull { it.id == id }
    }

    /**
     * Replaces every row of the current user with exactly these records. Timestamps and sync
     * states are stored unchanged.
     */
    fun saveAll(records: List<CertificationRecord>) {
        importLegacyIfNeeded()
        dao.replaceAll(userId, records.map { it.toEntity(userId) })
    }

    /** Insert or replace by id, stamping [CertificationRecord.updatedAt] locally and marking the record for sync. */
    fun upsert(record: CertificationRecord): CertificationRecord {
        importLegacyIfNeeded()
        // One timestamp serves both updatedAt and, for a new id, createdAt.
        val now = nowUtcIso()
        val normalizedRecord = record.copy(
            updatedAt = now,
            syncState = when (record.syncState) {
                // LOCAL_ONLY is kept. CLEAN, DIRTY and DELETED all become DIRTY.
                SyncState.LOCAL_ONLY -> SyncState.LOCAL_ONLY
                else -> SyncState.DIRTY
            },
            title = record.title.trim().ifBlank { "Untitled Document" }
        )
        // A new id gets createdAt set to now. A known id keeps the createdAt that the caller
        // passed in, not the stored one.
        val toStore = if (getById(normalizedRecord.id) == null) {
            normalizedRecord.copy(createdAt = now)
        } else {
            normalizedRecord
        }
        dao.upsert(toStore.toEntity(userId))
        return normalizedRecord
    }

    /**
     * Returns false for an unknown id. Otherwise the row stays in the table with updatedAt and
     * deletedAt set to the same time.
     */
    fun softDelete(id: String): Boolean {
        val existing = getById(id) ?: return false
        val now = nowUtcIso()
        dao.upsert(
            existing.copy(
                updatedAt = now,
                deletedAt = now,
                syncState = when (existing.syncState) {
                    // A record that never left the device stays LOCAL_ONLY. Any other state is
                    // marked DELETED.
                    SyncState.LOCAL_ONLY -> SyncState.LOCAL_ONLY
                    else -> SyncState.DELETED
                }
            ).toEntity(userId)
        )
        return true
    }

    /** Repairs a legacy JSON record in place so Gson can map it; returns whether anything was changed. */
    private fun normalizeRecordObject(obj: JsonObject): Boolean {
        var changed = false
        val now = nowUtcIso()
        // Each helper is called before the || so it always runs. Writing changed || ensure(...)
        // would skip the remaining repairs once changed was true. A record without a usable id
        // gets a fresh random UUID.
        changed = ensureRequiredString(obj, "id", UUID.randomUUID().toString()) || changed
        changed = ensureRequiredString(obj, "title", "Untitled Document") || changed
        changed = ensureRequiredString(obj, "createdAt", now) || changed
        changed = ensureRequiredString(obj, "updatedAt", now) || changed

        // A value that is not an exact entry name is replaced with the default. For example,
        // documentType "foo" becomes CERTIFICATION.
        changed = ensureEnumValue(obj, "documentType", CertificationDocumentType.entries.map { it.name }.toSet(), CertificationDocumentType.CERTIFICATION.name) || changed
        changed = ensureEnumValue(obj, "syncState", SyncState.entries.map { it.name }.toSet(), SyncState.CLEAN.name) || changed
        changed = ensureEnumValue(obj, "ocrStatus", OcrStatus.entries.map { it.name }.toSet(), OcrStatus.NOT_STARTED.name) || changed
        // Unknown optional enum values are removed, while absent or null ones are left alone.
        changed = ensureOptionalEnumValue(obj, "supportingKind", SupportingDocumentKind.entries.map { it.name }.toSet()) || changed
        changed = ensureOptionalEnumValue(obj, "ocrSource", OcrSource.entries.map { it.name }.toSet()) || changed

        val filesElement = obj.get("files")
        // A missing, null or non-array files value becomes an empty array.
        if (filesElement == null || filesElement.isJsonNull || !filesElement.isJsonArray) {
            obj.add("files", JsonArray())
            changed = true
        } else {
            val filesArray = JsonArray()
            // Non-object entries are dropped, and the original index is used as the sortOrder
            // fallback. For [obj, 5, obj], the two kept files get fallbacks 0 and 2.
            filesElement.asJsonArray.forEachIndexed { index, fileEntry ->
                val fileObj = fileEntry as? JsonObject
                if (fileObj == null) {
                    changed = true
                    return@forEachIndexed
                }
                changed = normalizeFileObject(fileObj, index) || changed
                filesArray.add(fileObj)
            }
            if (filesArray.size() != filesElement.asJsonArray.size()) changed = true
            obj.add("files", filesArray)
        }

        val extractedElement = obj.get("extractedFields")
        // A missing, null or non-object extractedFields value becomes an empty object.
        if (extractedElement == null || extractedElement.isJsonNull || !extractedElement.isJsonObject) {
            obj.add("extractedFields", JsonObject())
            changed = true
        } else {
            val normalized = JsonObject()
            extractedElement.asJsonObject.entrySet().forEach { (key, value) ->
                val field = value as? JsonObject
                // A field is dropped when it is not an object or its value is absent, null or not
                // a primitive. The ?.isJsonNull != false check is true for both absent and JSON
                // null.
                if (field == null || field.get("value")?.isJsonNull != false || !field.get("value")!!.isJsonPrimitive) {
                    changed = true
                    return@forEach
                }
                // A missing or non-numeric confidence becomes 0.0, so the string "0.8" is
                // replaced.
                if (field.get("confidence")?.isJsonPrimitive != true || !field.get("confidence")!!.asJsonPrimitive.isNumber) {
                    field.addProperty("confidence", 0.0)
                    changed = true
                }
                if (field.get("source")?.isJsonPrimitive != true) {
                    field.addProperty("source", "OCR")
                    changed = true
                }
                if (field.get("grade")?.isJsonPrimitive != true) {
                    field.addProperty("grade", "MEDIUM")
                    changed = true
                }
                normalized.add(key, field)
            }
            obj.add("extractedFields", normalized)
        }

        return changed
    }

    /**
     * sortOrderFallback is the file's index in the original files array.
     */
    private fun normalizeFileObject(obj: JsonObject, sortOrderFallback: Int): Boolean {
        var changed = false
        val now = nowUtcIso()
        changed = ensureRequiredString(obj, "id", UUID.randomUUID().toString()) || changed
        changed = ensureRequiredString(obj, "updatedAt", now) || changed
        changed = ensureBoolean(obj, "isDeleted", false) || changed
        changed = ensureNumber(obj, "sortOrder", sortOrderFallback) || changed
        changed = ensureNumber(obj, "syncVersion", 0L) || changed
        changed = ensureOptionalString(obj, "serverId") || changed
        changed = ensureOptionalString(obj, "localPath") || changed
        changed = ensureOptionalString(obj, "mimeType") || changed
        changed = ensureOptionalString(obj, "originalFilename") || changed
        changed = ensureOptionalNumber(obj, "sizeBytes") || changed
        changed = ensureOptionalEnumValue(obj, "pageLabel", CertificationPageLabel.entries.map { it.name }.toSet()) || changed
        return changed
    }

    private fun ensureRequiredString(obj: JsonObject, key: String, fallback: String): Boolean {
        val value = obj.get(key)
        // asString on a numeric primitive returns its text, so an id of 42 counts as present.
        if (value != null && !value.isJsonNull && value.isJsonPrimitive && value.asString.isNotBlank()) return false
        obj.addProperty(key, fallback)
        return true
    }

    private fun ensureOptionalString(obj: JsonObject, key: String): Boolean {
        val value = obj.get(key) ?: return false
        if (value.isJsonNull) return false
        // Only objects and arrays are removed. Numbers and booleans are kept.
        if (!value.isJsonPrimitive) {
            obj.remove(key)
            return true
        }
        return false
    }

    private fun ensureEnumValue(obj: JsonObject, key: String, allowed: Set<String>, fallback: String): Boolean {
        val value = obj.get(key)
        // Matching is exact and case-sensitive, so "certification" is replaced with the fallback.
        if (value != null && !value.isJsonNull && value.isJsonPrimitive && allowed.contains(value.asString)) return false
        obj.addProperty(key, fallback)
        return true
    }

    private fun ensureOptionalEnumValue(obj: JsonObject, key: String, allowed: Set<String>): Boolean {
        val value = obj.get(key) ?: return false
        if (value.isJsonNull) return false
        // A non-primitive value or an unknown name is removed, so the field reads as absent.
        if (!value.isJsonPrimitive || !allowed.contains(value.asString)) {
            obj.remove(key)
            return true
        }
        return false
    }

    private fun ensureBoolean(obj: JsonObject, key: String, fallback: Boolean): Boolean {
        val value = obj.get(key)
        // The string "true" is not a boolean primitive, so it is overwritten with the fallback.
        if (value != null && !value.isJsonNull && value.isJsonPrimitive && value.asJsonPrimitive.isBoolean) return false
        obj.addProperty(key, fallback)
        return true
    }

    private fun ensureNumber(obj: JsonObject, key: String, fallback: Number): Boolean {
        val value = obj.get(key)
        // A numeric string such as "3" fails isNumber and is replaced.
        if (value != null && !value.isJsonNull && value.isJsonPrimitive && value.asJsonPrimitive.isNumber) return false
        // The fallback's runtime type selects the addProperty overload. Any other Number type is
        // written as its string form.
        when (fallback) {
            is Long -> obj.addProperty(key, fallback)
            is Int -> obj.addProperty(key, fallback)
            is Double -> obj.addProperty(key, fallback)
            else -> obj.addProperty(key, fallback.toString())
        }
        return true
    }

    private fun ensureOptionalNumber(obj: JsonObject, key: String): Boolean {
        val value = obj.get(key) ?: return false
        if (value.isJsonNull) return false
        // A size given as the string "1024" is removed rather than converted.
        if (!value.isJsonPrimitive || !value.asJsonPrimitive.isNumber) {
            obj.remove(key)
            return true
        }
        return false
    }

    companion object {
        /**
         * This is used as the flag for the unscoped import and as the prefix of each user's
         * migration key.
         */
        private const val ENTITY_NAME = "Certification"
        private const val LEGACY_PREFS = "divesync_certifications"
        /**
         * This is the unscoped key itself and the base from which each user's scoped key is built.
         */
        private const val LEGACY_KEY_BASE = "certification_records_v1"
    }
}
