/*
 * Keeps the current user's briefing days in a database through a DAO: at most one active day plus
 * a list of archived days. Every read and write first runs importLegacyIfNeeded, directly or
 * through getActive or getArchived, so old SharedPreferences JSON is copied in once per user
 * before the DAO is used. Days are normalized both on the way in and on the way out. Mutations
 * mark the changed records DIRTY with new timestamps, then call the registered callbacks with
 * KEY_ACTIVE or KEY_ARCHIVED.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity

class BriefingStorage(context: Context) {
    companion object {
        /**
         * These strings are what listener callbacks receive; isActiveKey and isArchivedKey compare
         * against them. The legacy keys hold the same text, but they are scoped per user with
         * scopedKey before each lookup.
         */
        const val KEY_ACTIVE = "briefing_active"
        const val KEY_ARCHIVED = "briefing_archived"
        private const val LEGACY_PREFS = "divesync_briefing"
        private const val LEGACY_KEY_ACTIVE = "briefing_active"
        private const val LEGACY_KEY_ARCHIVED = "briefing_archived"
        private const val ENTITY_NAME = "BriefingDay"
    }

    private val appContext = context.applicationContext
    /**
     * These getters run again on every access, so a user switch between two calls changes which
     * rows are touched; with no user, the rows under "default" are used.
     */
    private val db get() = DiveSyncDb.get(appContext)
    private val dao get() = db.briefingDayDao()
    private val userId get() = UserSession.currentUserId ?: "default"
    /**
     * fireActive and fireArchived loop over a copy of this set, so a callback that adds or removes
     * listeners does not disturb the loop.
     */
    private val listeners = mutableSetOf<BriefingListenerHandle>()

    /**
     * The returned handle only serves as a token for removeChangeListener. Its
     * onSharedPreferenceChanged is a no-op, so the callback runs only from fireActive and
     * fireArchived.
     */
    fun addChangeListener(onKeyChanged: (String) -> Unit): SharedPreferences.OnSharedPreferenceChangeListener {
        val handle = BriefingListenerHandle(onKeyChanged)
        listeners.add(handle)
        return handle
    }

    fun removeChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Removal is by identity: only the exact object returned by addChangeListener is removed,
        // and any other listener removes nothing.
        listeners.removeAll { it === listener }
    }

    private class BriefingListenerHandle(
        val callback: (String) -> Unit
    ) : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) = Unit
    }

    fun isActiveKey(key: String): Boolean = key == KEY_ACTIVE
    fun isArchivedKey(key: String): Boolean = key == KEY_ARCHIVED

    private fun fireActive() {
        listeners.toList().forEach { it.callback(KEY_ACTIVE) }
    }

    private fun fireArchived() {
        listeners.toList().forEach { it.callback(KEY_ARCHIVED) }
    }

    private fun importLegacyIfNeeded() {
        // Runs before every read and write. After the user's flag is set, the legacy prefs are
        // never read again for that user.
        val migratedKey = "$ENTITY_NAME:$userId"
        // The flag is per user, for example "BriefingDay:abc", so each user who signs in gets one
        // import attempt.
        if (db.isMigrated(migratedKey)) return

        val legacy = appContext.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
        val gson = Gson()
        val activeKey = UserScopedStorageMigration.scopedKey(LEGACY_KEY_ACTIVE, userId)
        val archivedKey = UserScopedStorageMigration.scopedKey(LEGACY_KEY_ARCHIVED, userId)

        val imported = mutableListOf<BriefingDay>()
        // Unparseable JSON becomes null through runCatching, and that entry is skipped without an
        // error.
        legacy.getString(activeKey, null)?.let { json ->
            runCatching { gson.fromJson(json, BriefingDay::class.java) }.getOrNull()
                ?.let { imported.add(it.normalizedActive()) }
        }
        legacy.getString(archivedKey, null)?.let { json ->
            val type = object : TypeToken<List<BriefingDay>>() {}.type
            runCatching { gson.fromJson<List<BriefingDay>>(json, type) }.getOrNull()
                ?.let { list -> imported.addAll(list.map { it.normalizedArchived() }) }
        }

        // Imported rows are written only when the user has no rows yet, so existing database data
        // is never overwritten by legacy data.
        if (imported.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) {
            dao.replaceAll(userId, imported.map { it.toEntity(userId) })
        }
        // The flag is set even when nothing parsed or nothing was written, so a failed import is
        // not retried.
        db.markMigrated(migratedKey)
    }

    fun getActive(): BriefingDay? {
        importLegacyIfNeeded()
        // The row is normalized on read, so a stored row with a stale status or dive list still
        // comes back as ACTIVE with one to four dives.
        return dao.getActiveForUser(userId)?.toDomain()?.normalizedActive()
    }

    fun getArchived(): List<BriefingDay> {
        importLegacyIfNeeded()
        return dao.getArchivedForUser(userId).map { it.toDomain().normalizedArchived() }
    }

    fun saveActive(briefing: BriefingDay?) {
        importLegacyIfNeeded()
        // A null briefing clears the active day by soft-deleting it with the "DELETED" state;
        // listeners fire even when there was no active day.
        if (briefing == null) {
            getActive()?.let {
                dao.softDelete(it.id, userId, nowUtcIso(), nowUtcIso(), "DELETED")
            }
            fireActive()
            return
        }
        // Unlike updateActive and upsertActive, this path does not pass through
        // markActiveDirtyForSync, so the caller's timestamps and syncState are stored as given.
        dao.upsert(briefing.normalizedActive().toEntity(userId))
        fireActive()
    }

    fun startNewBriefingDay(): BriefingDay {
        // The current day is archived first, so its row turns ARCHIVED before the fresh
        // BriefingDay is stored as active.
        archiveActive()
        val briefing = BriefingDay()
        saveActive(briefing)
        return briefing
    }

    fun getAllIncludingDeleted(): List<BriefingDay> {
        return listOfNotNull(getActive()) + getArchived()
    }

    fun saveAll(days: List<BriefingDay>) {
        importLegacyIfNeeded()
        // Only the first ACTIVE, non-deleted day stays active, and every other day is archived.
        // Example: [A active, B active, C archived] stores A as active and B and C as archived.
        // The identity check excludes just that one instance.
        val active = days.firstOrNull { it.status == BriefingStatus.ACTIVE && it.deletedAt == null }
        val archived = days.filter { it !== active }
        val merged = listOfNotNull(active?.normalizedActive()) + archived.map { it.normalizedArchived() }
        dao.replaceAll(userId, merged.map { it.toEntity(userId) })
        fireActive()
        fireArchived()
    }

    fun archiveActive(): BriefingDay? {
        // With no active day this returns null without writing or notifying.
        val active = getActive() ?: return null
        val now = nowUtcIso()
        // The copy keeps the same id, so the upsert rewrites the active row as archived instead of
        // adding a new row.
        val archived = active.copy(
            status = BriefingStatus.ARCHIVED,
            archivedAt = now,
            updatedAt = now,
            syncState = SyncState.DIRTY
        ).normalizedArchived()
        dao.upsert(archived.toEntity(userId))
        fireActive()
        fireArchived()
        return archived
    }

    fun updateActive(transform: (BriefingDay) -> BriefingDay): BriefingDay? {
        val active = getActive() ?: return null
        // The current active day is the baseline, so only dives whose content differs after the
        // transform get a new updatedAt.
        val updated = markActiveDirtyForSync(active, transform(active)).normalizedActive()
        dao.upsert(updated.toEntity(userId))
        fireActive()
        return updated
    }

    fun upsertActive(briefing: BriefingDay): BriefingDay {
        // When there is no active day, the baseline is null, so every dive counts as changed and
        // is stamped with now.
        val updated = markActiveDirtyForSync(getActive(), briefing).normalizedActive()
        importLegacyIfNeeded()
        dao.upsert(updated.toEntity(userId))
        fireActive()
        return updated
    }

    fun markDiveLinked(briefingDiveId: String, diveLogId: String): BriefingDay? {
        val now = nowUtcIso()
        // If no dive has that id, the day is still rewritten with a new updatedAt and DIRTY state
        // by updateActive.
        return updateActive { day ->
            day.copy(
                dives = day.dives.map { dive ->
                    if (dive.id == briefingDiveId) {
                        dive.copy(
                            status = BriefingDiveStatus.LINKED,
                            linkedDiveLogId = diveLogId,
                            updatedAt = now,
                            syncState = SyncState.DIRTY
                        )
                    } else {
                        dive
                    }
                }
            )
        }
    }

    fun markDiveLinked(briefingDayId: String, briefingDiveId: String, diveLogId: String): BriefingDay? {
        val active = getActive()
        // The active day is checked first, then the archived days; if neither has the id, the
        // result is null.
        if (active?.id == briefingDayId) return markDiveLinked(briefingDiveId, diveLogId)
        return updateArchivedDay(briefingDayId) { day ->
            val now = nowUtcIso()
            // The day's own updatedAt and syncState are set here because updateArchivedDay does
            // not call markActiveDirtyForSync.
            day.copy(
                dives = day.dives.map { dive ->
                    if (dive.id == briefingDiveId) {
                        dive.copy(
                            status = BriefingDiveStatus.LINKED,
                            linkedDiveLogId = diveLogId,
                            updatedAt = now,
                            syncState = SyncState.DIRTY
                        )
                    } else {
                        dive
                    }
                },
                updatedAt = now,
                syncState = SyncState.DIRTY
            )
        }
    }

    fun markDiveUnlinked(briefingDayId: String, briefingDiveId: String): BriefingDay? {
        val active = getActive()
        if (active?.id == briefingDayId) {
            val now = nowUtcIso()
            return updateActive { day ->
                day.copy(
                    dives = day.dives.map { dive ->
                        if (dive.id == briefingDiveId) {
                            // Unlinking reverts the dive to PLANNED and drops the dive-log
                            // reference.
                            dive.copy(
                                status = BriefingDiveStatus.PLANNED,
                                linkedDiveLogId = null,
                                updatedAt = now,
                                syncState = SyncState.DIRTY
                            )
                        } else {
                            dive
                        }
                    }
                )
            }
        }
        return updateArchivedDay(briefingDayId) { day ->
            val now = nowUtcIso()
            day.copy(
                dives = day.dives.map { dive ->
                    if (dive.id == briefingDiveId) {
                        dive.copy(
                            status = BriefingDiveStatus.PLANNED,
                            linkedDiveLogId = null,
                            updatedAt = now,
                            syncState = SyncState.DIRTY
                        )
                    } else {
                        dive
                    }
                },
                updatedAt = now,
                syncState = SyncState.DIRTY
            )
        }
    }

    fun findLinkedDive(briefingDayId: String, briefingDiveId: String): LinkedBriefingDive? {
        val active = getActive()
        if (active != null && active.id == briefingDayId) {
            // The matching dive is returned whatever its status, so a caller must check
            // linkedDiveLogId or status itself.
            return active.dives.firstOrNull { it.id == briefingDiveId }?.let { LinkedBriefingDive(active, it) }
        }
        val archived = getArchived().firstOrNull { it.id == briefingDayId } ?: return null
        return archived.dives.firstOrNull { it.id == briefingDiveId }?.let { LinkedBriefingDive(archived, it) }
    }

    private fun updateArchivedDay(
        dayId: String,
        transform: (BriefingDay) -> BriefingDay
    ): BriefingDay? {
        // The whole archived list is loaded, but only the transformed day is upserted, and only
        // archived listeners fire.
        val archived = getArchived().toMutableList()
        val index = archived.indexOfFirst { it.id == dayId }
        if (index < 0) return null
        archived[index] = transform(archived[index]).normalizedArchived()
        dao.upsert(archived[index].toEntity(userId))
        fireArchived()
        return archived[index]
    }

    private fun BriefingDay.normalizedActive(): BriefingDay = copy(
        status = BriefingStatus.ACTIVE,
        archivedAt = null,
        dives = normalizedDives(dives)
    )

    private fun BriefingDay.normalizedArchived(): BriefingDay = copy(
        status = BriefingStatus.ARCHIVED,
        archivedAt = archivedAt ?: nowUtcIso(),
        dives = normalizedDives(dives)
    )

    // Keeps at most four dives, renumbers them from 1 and fills in missing defaults.
    private fun normalizedDives(input: List<BriefingDive>): List<BriefingDive> {
        // take(4) runs before the sort, so the first four in list order survive. Example: orders
        // [3,1,5,2,4] keep [3,1,5,2], which sort to [1,2,3,5] and are renumbered 1 to 4. An empty
        // list becomes one default dive.
        val dives = input.ifEmpty { listOf(BriefingDive(order = 1)) }.take(4).sortedBy { it.order }
        return dives.mapIndexed { index, dive ->
            dive.copy(
                order = index + 1,
                cylinderName = dive.cylinderName ?: "",
                startPressureBar = dive.startPressureBar ?: "",
                reservePressureBar = dive.reservePressureBar ?: "50",
                workloadAutoPrefillEnabled = dive.workloadAutoPrefillEnabled ?: true,
                thermalAutoPrefillEnabled = dive.thermalAutoPrefillEnabled ?: true
            )
        }
    }

    // Marks the day and its dives dirty; a dive keeps its updatedAt only if it is unchanged from the previous version.
    private fun markActiveDirtyForSync(previous: BriefingDay?, candidate: BriefingDay): BriefingDay {
        val now = nowUtcIso()
        val previousById = previous?.dives?.associateBy { it.id }.orEmpty()
        val dives = candidate.dives.map { dive ->
            val changed = previousById[dive.id] != dive
            dive.copy(
                createdAt = dive.createdAt.ifBlank { now },
                updatedAt = if (changed || dive.updatedAt.isBlank()) now else dive.updatedAt,
                syncState = if (dive.syncState == SyncState.DELETED) SyncState.DELETED else SyncState.DIRTY
            )
        }
        return candidate.copy(
            updatedAt = now,
            syncState = SyncState.DIRTY,
            dives = dives
        )
    }

    /**
     * Pairs a found dive with the day that holds it, active or archived, as returned by
     * findLinkedDive.
     */
    data class LinkedBriefingDive(
        val day: BriefingDay,
        val dive: BriefingDive
    )
}
