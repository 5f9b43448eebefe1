package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.getCustomTypes
import com.welvavo.db.saveCustomTypes
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.util.UUID

/**
 * Reads/writes equipment rows and custom equipment types in Room.
 *
 * Internally:
 *   - getAll() reads from Room.
 *   - add/update/saveAll/setDefaultForType all write through Room.
 *   - The first access imports the legacy SharedPreferences blobs (if any)
 *     into Room and sets the migration marker. The SP blobs are left in place.
 */
class EquipmentStorage(private val context: Context) {

    private val db: DiveSyncDb
        get() = DiveSyncDb.get(context)
    private val dao get() = db.equipmentDao()
    private val typesDao get() = db.equipmentCustomTypesDao()
    /**
     * With no session user, all rows are read and written under the fixed id "default".
     */
    private val userId: String
        get() = UserSession.currentUserId ?: "default"

    /**
     * If equipment or custom types haven't been migrated to Room yet, read
     * the legacy SP blob (if any) and import it. Idempotent: each part is
     * skipped once its migration marker is set.
     */
    private fun importLegacyIfNeeded() {
        val sp = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val gson = Gson()
        if (!db.isMigrated("$ENTITY_NAME:$userId")) {
            val key = UserScopedStorageMigration.scopedKey(LEGACY_KEY_EQUIPMENT, userId)
            // The per-user key is tried first, then the unscoped key, which only the first user takes.
            val json = sp.getString(key, null)
                ?: sp.getString(LEGACY_KEY_EQUIPMENT, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
            if (json != null) {
                val listType = object : TypeToken<List<Equipment>>() {}.type
                // Malformed JSON yields an empty list rather than throwing.
                val items: List<Equipment> = runCatching {
                    gson.fromJson<List<Equipment>>(json, listType).orEmpty().filterNotNull().map(::sanitize)
                }.getOrElse { emptyList() }
                if (items.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) dao.replaceAll(userId, items.map { it.toEntity(userId) })
            }
            // Set even when there is no blob or parsing failed, so a bad blob is never retried.
            // The marker is keyed by entity name and user; the entity-name one records that the
            // unscoped key has been taken.
            db.markMigrated(ENTITY_NAME)
            db.markMigrated("$ENTITY_NAME:$userId")
        }
        if (!db.isMigrated("$ENTITY_TYPES_NAME:$userId")) {
            val key = UserScopedStorageMigration.scopedKey(LEGACY_KEY_TYPES, userId)
            val json = sp.getString(key, null)
                ?: sp.getString(LEGACY_KEY_TYPES, null)?.takeUnless { db.isMigrated(ENTITY_TYPES_NAME) }
            if (json != null && typesDao.getTypesJson(userId) == null) {
                val items: List<String> = runCatching { gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type).orEmpty().filterNotNull().filter { it.isNotBlank() } }.getOrElse { emptyList() }
                if (items.isNotEmpty()) typesDao.saveCustomTypes(userId, items)
            }
            db.markMigrated(ENTITY_TYPES_NAME)
            db.markMigrated("$ENTITY_TYPES_NAME:$userId")
        }
    }

    fun getAll(): List<Equipment> {
        // Rows with a deletedAt value are hidden here but still returned by
        // getAllIncludingDeleted.
        return getAllIncludingDeleted().filter { it.deletedAt == null }
    }

    fun getAllIncludingDeleted(): List<Equipment> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    fun saveAll(list: List<Equipment>): Boolean {
        importLegacyIfNeeded()
        // Replaces every row for this user. Items are not sanitized and get no new updatedAt or
        // syncState.
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
        return true
    }

    fun add(eq: Equipment): Equipment {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        val updated = sanitize(eq).copy(
            createdAt = eq.createdAt.ifBlank { now },
            updatedAt = now,
            syncState = SyncState.DIRTY,
        )
        dao.upsert(updated.toEntity(userId))
        return updated
    }

    fun update(eq: Equipment): Equipment {
        importLegacyIfNeeded()
        val updated = sanitize(eq).copy(updatedAt = nowUtcIso(), syncState = SyncState.DIRTY)
        dao.upsert(updated.toEntity(userId))
        return updated
    }

    fun delete(id: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // The row is soft-deleted, not removed.
        dao.softDelete(id, userId, now, now, "DELETED")
    }

    fun setDefaultForType(id: String, type: String) {
        // Walk all items so user-level "single default per type" stays valid.
        val all = getAllIncludingDeleted()
        // For type Fins with A as default and B not, passing B's id gives A=false and B=true. An
        // id not of this type clears every default of that type.
        val now = nowUtcIso()
        saveAll(all.map {
            if (it.type == type && it.isDefault != (it.id == id)) {
                it.copy(
                    isDefault = it.id == id,
                    updatedAt = now,
                    syncState = if (it.deletedAt == null) SyncState.DIRTY else it.syncState,
                )
            } else it
        })
    }

    fun getDefaultForType(type: String): Equipment? =
        getAll().firstOrNull { it.type == type && it.isDefault }

    fun getTypes(): List<String> {
        // A custom name that equals a stock name appears only once.
        return (STOCK_TYPES + getCustomTypes()).distinct().sorted()
    }

    fun addType(type: String) {
        if (type.isBlank()) return
        // Input is trimmed before the stock and duplicate checks; removeType does no trimming.
        val t = type.trim()
        if (STOCK_TYPES.contains(t)) return
        val custom = getCustomTypes().toMutableList()
        if (!custom.contains(t)) {
            custom.add(t)
            importLegacyIfNeeded()
            typesDao.saveCustomTypes(userId, custom)
        }
    }

    fun removeType(type: String) {
        if (STOCK_TYPES.contains(type)) return
        val custom = getCustomTypes().filter { it != type }
        importLegacyIfNeeded()
        typesDao.saveCustomTypes(userId, custom)
    }

    private fun getCustomTypes(): List<String> {
        importLegacyIfNeeded()
        return typesDao.getCustomTypes(userId)
    }

    private fun sanitize(item: Equipment): Equipment {
        return try {
            item.copy(
                id = item.id.ifBlank { UUID.randomUUID().toString() },
                type = item.type.ifBlank { STOCK_TYPES.first() },
                brand = item.brand,
                model = item.model
            )
        } catch (e: Exception) {
            // If copy throws, a new placeholder with a fresh id replaces the item.
            Equipment(id = UUID.randomUUID().toString(), type = STOCK_TYPES.first(), brand = "Unknown", model = "Unknown Item")
        }
    }

    companion object {
        private const val LEGACY_PREFS = "divesync_equipment"
        // Pre-migration SP keys — must match what the original implementation
        // wrote so we can find blobs from older releases.
        private const val LEGACY_KEY_EQUIPMENT = "equipment"
        private const val LEGACY_KEY_TYPES = "equipment_types"
        private const val ENTITY_NAME = "Equipment"
        private const val ENTITY_TYPES_NAME = "EquipmentCustomTypes"
        /**
         * The first entry is the fallback type for blank or failed items.
         */
        val STOCK_TYPES = listOf("Buoyancy", "Fins", "Mask", "Regulator", "Suits")
    }
}
