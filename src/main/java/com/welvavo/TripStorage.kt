/*
 * Stores the current user's DiveTrip list in a local database through TripDao, keyed by the
 * session user id or "default". Every public call first runs a one-time import from an older
 * SharedPreferences JSON store, then reads or writes through the DAO. Adds and updates stamp
 * timestamps and mark trips DIRTY, deletes are soft, and each write ends by passing the live list
 * to registered listeners.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.TripDao
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity

class TripStorage(private val context: Context) {

    companion object {
        private const val ENTITY_NAME = "Trip"
        private const val LEGACY_KEY_BASE = "trips"
        private const val LEGACY_PREFS = "divesync_trips"
    }

    /**
     * Both are getters, so each use calls DiveSyncDb.get(context) again instead of keeping a
     * reference.
     */
    private val db: DiveSyncDb get() = DiveSyncDb.get(context)
    private val dao: TripDao get() = db.tripDao()
    private fun uid() = UserSession.currentUserId ?: "default"

    // ── Change listeners ──────────────────────────────────────────────────────
    private val listeners = mutableSetOf<(List<DiveTrip>) -> Unit>()

    fun addChangeListener(listener: (List<DiveTrip>) -> Unit) { listeners += listener }
    fun removeChangeListener(listener: (List<DiveTrip>) -> Unit) { listeners -= listener }

    private fun notifyListeners() {
        if (listeners.isEmpty()) return
        val trips = getAll()
        // Iterates over a copy, so a listener that adds or removes itself during the call does not
        // change the set mid-loop.
        listeners.toList().forEach { it(trips) }
    }

    // ── One-time import from SharedPreferences ────────────────────────────────
    private fun importLegacyIfNeeded() {
        // Runs at most once per user. The marker is set even when nothing is found or the JSON
        // fails to parse, so a bad payload is dropped, not retried.
        val migratedKey = "$ENTITY_NAME:${uid()}"
        if (db.isMigrated(migratedKey)) return
        val prefs = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val gson  = Gson()
        // Prefers the user-scoped key, then the unscoped one, which only the first user takes.
        val raw   = prefs.getString(UserScopedStorageMigration.scopedKey(LEGACY_KEY_BASE, uid()), null)
            ?: prefs.getString(LEGACY_KEY_BASE, null)?.takeUnless { db.isMigrated(ENTITY_NAME) }
        if (raw != null) {
            val list: List<DiveTrip> = runCatching {
                gson.fromJson(raw, object : TypeToken<List<DiveTrip>>() {}.type) ?: emptyList<DiveTrip>()
            }.getOrDefault(emptyList())
            // The import only fills an empty user, so rows already written for that user are never
            // overwritten by older data.
            if (list.isNotEmpty() && dao.getAllForUser(uid()).isEmpty()) dao.replaceAll(uid(), list.map { it.toEntity(uid()) })
        }
        // This bare marker blocks the unscoped key for every later user, even when this user found
        // nothing under it.
        db.markMigrated(ENTITY_NAME)
        db.markMigrated(migratedKey)
    }

    // ── Public API ────────────────────────────────────────────────────────────
    fun getAll(): List<DiveTrip> = getAllIncludingDeleted().filter { it.deletedAt == null }

    /**
     * Soft-deleted trips stay in the table with deletedAt set, and getAll filters them out.
     */
    fun getAllIncludingDeleted(): List<DiveTrip> {
        importLegacyIfNeeded()
        return dao.getAllForUser(uid()).map { it.toDomain() }
    }

    fun saveAll(list: List<DiveTrip>) {
        importLegacyIfNeeded()
        dao.replaceAll(uid(), list.map { it.toEntity(uid()) })
        notifyListeners()
    }

    fun add(trip: DiveTrip): DiveTrip {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // An existing createdAt is kept and only a blank one gets the current time, while
        // updatedAt is always reset.
        val saved = trip.copy(
            createdAt = trip.createdAt.ifBlank { now },
            updatedAt = now,
            syncState = SyncState.DIRTY
        )
        dao.upsert(saved.toEntity(uid()))
        notifyListeners()
        return saved
    }

    fun update(trip: DiveTrip): DiveTrip {
        importLegacyIfNeeded()
        // Unlike add, createdAt is passed through as given, even when blank.
        val updated = trip.copy(
            updatedAt = nowUtcIso(),
            syncState = SyncState.DIRTY
        )
        dao.upsert(updated.toEntity(uid()))
        notifyListeners()
        return updated
    }

    fun delete(id: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // One timestamp fills both time arguments, so the two values match exactly.
        dao.softDelete(id, uid(), now, now, "DELETED")
        notifyListeners()
    }

    /** Soft-deletes every trip in ids like delete, then notifies the listeners once. */
    fun deleteBatch(ids: Set<String>) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        // Every id in the batch shares the same timestamp.
        ids.forEach { dao.softDelete(it, uid(), now, now, "DELETED") }
        notifyListeners()
    }
}
