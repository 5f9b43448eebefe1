/*
 * Keeps each user's dive logs in the database reached through DiveSyncDb and DiveLogDao, and on
 * first use per user imports dives from older encrypted JSON files. Nearly every public method
 * calls importLegacyIfNeeded before touching the DAO, so that import finishes before any read or
 * write. Dives with samples get their Buhlmann ceiling, deco minutes and adjusted GF filled in by
 * withBuhlmann, either when merged or updated, or when loaded without a ceiling. The rest of the
 * class handles merging per device, sorting incoming dives against other devices, tombstone and
 * hard deletes, pending-purge rows, renumbering and photo files under filesDir.
 */
package com.welvavo

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveLogDao
import com.welvavo.db.DiveLogEntity
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity
import java.io.File
import java.util.UUID

class DiveRepository(private val context: Context) {

    /**
     * Both db and dao are getters, so they are looked up again on each access rather than held by
     * this class.
     */
    private val db get() = DiveSyncDb.get(context)
    private val dao: DiveLogDao get() = db.diveLogDao()
    /**
     * Read fresh on every access, and "default" when no user is signed in, so a signed-out state
     * has its own dives and its own migration flag.
     */
    private val userId get() = UserSession.currentUserId ?: "default"

    // --- Migration from JSON files (one-time) ---

    private fun importLegacyIfNeeded() {
        // The key joins the entity name and the user, for example "DiveLog:u42", so the import
        // flag is kept separately for each user.
        val migrationKey = "$ENTITY_NAME:$userId"
        if (db.isMigrated(migrationKey)) return
        val gson = Gson()
        val type = object : TypeToken<List<DiveLog>>() {}.type
        val entities = mutableListOf<DiveLogEntity>()
        var failed = false

        // Import from dives/{userId}/*.json
        val diveDir = File(context.filesDir, "dives/$userId")
        // listFiles returns null when the directory is missing, and the safe call then skips the
        // loop; files that are not encrypted are passed over without setting failed.
        diveDir.listFiles { f -> f.extension == "json" }?.forEach { file ->
            try {
                if (DiveFileCrypto.isEncryptedFile(file)) {
                    // A null parse result skips just this file.
                    val dives: List<DiveLog> = gson.fromJson(DiveFileCrypto.readEncryptedText(file), type) ?: return@forEach
                    entities.addAll(dives.map { it.toEntity(userId) })
                }
            } catch (_: Throwable) { failed = true }
        }

        // Import from pending_purge_dives_{userId}.json
        val purgeFile = File(context.filesDir, "pending_purge_dives_$userId.json")
        if (purgeFile.exists()) {
            try {
                if (DiveFileCrypto.isEncryptedFile(purgeFile)) {
                    val dives: List<DiveLog> = gson.fromJson(DiveFileCrypto.readEncryptedText(purgeFile), type) ?: emptyList()
                    entities.addAll(dives.map { it.toEntity(userId, isPendingPurge = true) })
                }
            } catch (_: Throwable) { failed = true }
        }

        // A file that failed to decrypt or parse (the keystore not ready, say) leaves the flag unset,
        // so the whole import is tried again on the next call.
        if (failed) return
        // Imported rows are written only when the user has no stored ids at all, so existing data
        // is never mixed with legacy data.
        if (entities.isNotEmpty() && dao.getAllIds(userId).isEmpty()) dao.upsertAll(entities)
        // The flag is set even when no file was found. It is keyed per userId, so each user's files
        // are imported once, and only into a user with no stored dives.
        db.markMigrated(migrationKey)
    }

    // --- Per-device dive fetch ---

    fun listDeviceFiles(userId: String): List<String> {
        // The result is the device ids known to the DAO, not file names.
        importLegacyIfNeeded()
        return dao.getDeviceIds(userId)
    }

    /**
     * These userId overloads query the given user directly and, unlike the session-user overload,
     * never recompute Buhlmann values.
     */
    fun loadDivesForDevice(userId: String, deviceId: String): List<DiveLog> {
        importLegacyIfNeeded()
        return dao.getForDevice(userId, deviceId).map { it.toDomain() }
    }

    fun saveDivesForDevice(userId: String, deviceId: String, dives: List<DiveLog>) {
        importLegacyIfNeeded()
        dao.replaceAllForDevice(userId, deviceId, dives.map { it.toEntity(userId) })
    }

    fun loadDivesForDevice(deviceId: String): List<DiveLog> {
        importLegacyIfNeeded()
        // Only dives that have samples but no ceiling are recomputed; the results are written
        // back, then swapped into the list by id so the DAO's order is kept.
        var loaded = dao.getForDevice(userId, deviceId).map { it.toDomain() }
        val needRecompute = loaded.filter { it.samples.isNotEmpty() && it.buhlmannMaxCeiling == null }
        if (needRecompute.isNotEmpty()) {
            val updated = needRecompute.map { withBuhlmann(it) }
            dao.upsertAll(updated.map { it.toEntity(userId) })
            val updatedMap = updated.associateBy { it.id }
            loaded = loaded.map { updatedMap[it.id] ?: it }
        }
        return loaded
    }

    fun saveDivesForDevice(deviceId: String, dives: List<DiveLog>) {
        importLegacyIfNeeded()
        dao.replaceAllForDevice(userId, deviceId, dives.map { it.toEntity(userId) })
    }

    /** Returns only active (non-deleted) dives. */
    fun loadAllDives(): List<DiveLog> {
        importLegacyIfNeeded()
        // Same recompute-and-write-back pass as the per-device load, here over all active dives of
        // the session user.
        var result = dao.getActiveForUser(userId).map { it.toDomain() }
        val needRecompute = result.filter { it.samples.isNotEmpty() && it.buhlmannMaxCeiling == null }
        if (needRecompute.isNotEmpty()) {
            val updated = needRecompute.map { withBuhlmann(it) }
            dao.upsertAll(updated.map { it.toEntity(userId) })
            val updatedMap = updated.associateBy { it.id }
            result = result.map { updatedMap[it.id] ?: it }
        }
        // Sorting compares the datetime strings as text, so the newest comes first only while all
        // dives share one timestamp format.
        return result.sortedByDescending { it.datetime }
    }

    /** Returns all dives including soft-deleted. */
    fun loadAllDivesIncludingDeleted(): List<DiveLog> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    // --- Merge ---

    fun mergeDives(deviceId: String, newDives: List<DiveLog>): List<DiveLog> {
        importLegacyIfNeeded()
        val existingEntities = dao.getForDevice(userId, deviceId)
        // Stored dives are keyed by id, so an incoming dive with the same id replaces the stored
        // one completely; no manual fields are carried over here.
        val merged = existingEntities.map { it.toDomain() }.associateBy { it.id }.toMutableMap()
        val nowIso = nowUtcIso()
        newDives
            .map { incoming ->
                val next = if (incoming.createdAt.isBlank()) {
                    incoming.copy(createdAt = nowIso)
                } else {
                    incoming
                }
                next.copy(updatedAt = nowIso, syncState = SyncState.DIRTY)
            }
            .forEach { dive -> merged[dive.id] = withBuhlmann(dive) }
        val result = merged.values.sortedByDescending { it.datetime }
        // The whole merged list is written back for the device, not just the changed dives.
        dao.replaceAllForDevice(userId, deviceId, result.map { it.toEntity(userId) })
        return result
    }

    fun getNewestFingerprint(deviceId: String): String? {
        // This goes through the session-user load, so it can write recomputed Buhlmann values as a
        // side effect.
        val newest = loadDivesForDevice(deviceId)
            .filter { it.deletedAt == null }
            .maxByOrNull { it.datetime }
        // Prefers externalId and falls back to id; it is null when the device has no active dive.
        return newest?.externalId ?: newest?.id
    }

    fun allStoredIds(): Set<String> {
        importLegacyIfNeeded()
        return dao.getAllIds(userId).toSet()
    }

    fun allStoredImportFingerprints(): Set<String> {
        importLegacyIfNeeded()
        val fingerprints = mutableSetOf<String>()
        for (pair in dao.getActiveIdPairs(userId)) {
            // Trimmed and lowercased, so " ABC-1 " and "abc-1" match; a blank externalId is left
            // out, but the id is always added.
            fingerprints.add(pair.id.trim().lowercase())
            pair.externalId?.trim()?.lowercase()?.takeIf { it.isNotBlank() }?.let { fingerprints.add(it) }
        }
        return fingerprints
    }

    fun allStoredDatetimes(): Set<String> {
        importLegacyIfNeeded()
        return dao.getAllDatetimes(userId).filter { it.isNotBlank() }.toSet()
    }

    /**
     * The branches are checked in order and the first match wins, so a dive already on this device
     * is safe even if its datetime matches a dive on another device.
     */
    fun findCrossDeviceConflicts(deviceId: String, newDives: List<DiveLog>): CrossCheckResult {
        importLegacyIfNeeded()
        val deviceIds = dao.getForDevice(userId, deviceId).map { it.id }.toSet()

        // Dives on other devices, to check for cross-device conflicts
        val otherDives = dao.getAllForOtherDevices(userId, deviceId).map { it.toDomain() }
        // associateBy keeps the last dive for a repeated id or datetime.
        val storedById = otherDives.associateBy { it.id }
        val storedByDatetime = otherDives.filter { it.datetime.isNotBlank() }.associateBy { it.datetime }

        val safe = mutableListOf<DiveLog>()
        val supplemental = mutableListOf<DiveLog>()
        val suppIds = mutableSetOf<String>()
        val crossConflicts = mutableListOf<DiveConflict>()

        for (incoming in newDives) {
            when {
                incoming.id in deviceIds -> safe.add(incoming)

                // A matching id on another device yields a supplemental copy that keeps the stored
                // manual fields; if that stored dive is deleted, the incoming dive is dropped from
                // every list.
                storedById[incoming.id] != null -> {
                    val stored = storedById[incoming.id]!!
                    if (stored.deletedAt == null) {
                        supplemental.add(preserveManualFields(incoming, stored))
                        suppIds.add(stored.id)
                    }
                }

                // Example: incoming id "x" at 2024-like datetime T, and another device's dive "y"
                // at T, gives a conflict; if "y" is deleted, "x" is dropped instead.
                incoming.datetime.isNotBlank() &&
                    storedByDatetime[incoming.datetime]?.let { it.id != incoming.id } == true -> {
                    val stored = storedByDatetime[incoming.datetime]!!
                    if (stored.deletedAt == null) {
                        crossConflicts.add(DiveConflict(incoming = incoming, existing = stored))
                    }
                }

                else -> safe.add(incoming)
            }
        }
        return CrossCheckResult(safe, supplemental, suppIds, crossConflicts)
    }

    // --- Single dive update ---

    fun updateDive(dive: DiveLog) {
        importLegacyIfNeeded()
        // updateDive stamps updatedAt and DIRTY, while updateDiveRaw below keeps the caller's
        // timestamps and syncState.
        val updated = withBuhlmann(dive.copy(updatedAt = nowUtcIso(), syncState = SyncState.DIRTY))
        // For a dive not yet stored, a blank deviceId becomes "manual", so the new row is grouped
        // under that device.
        val entity = if (getStoredEntity(updated.id) != null) {
            updated.toEntity(userId)
        } else {
            updated.copy(deviceId = updated.deviceId.ifBlank { "manual" }).toEntity(userId)
        }
        dao.upsert(entity)
    }

    fun updateDiveRaw(dive: DiveLog) {
        importLegacyIfNeeded()
        val updated = withBuhlmann(dive)
        val entity = if (getStoredEntity(updated.id) != null) {
            updated.toEntity(userId)
        } else {
            updated.copy(deviceId = updated.deviceId.ifBlank { "manual" }).toEntity(userId)
        }
        dao.upsert(entity)
    }

    private fun getStoredEntity(id: String): DiveLogEntity? {
        // Loads every row of the user and searches by id in memory.
        return dao.getAllForUser(userId).find { it.id == id }
    }

    // --- Soft delete ---

    /** Tombstone only — does NOT remove files. */
    fun deleteDives(ids: Set<String>, kind: DiveDeletionKind = DiveDeletionKind.DELETED) {
        if (ids.isEmpty()) return
        importLegacyIfNeeded()
        val nowIso = nowUtcIso()
        val entities = dao.getAllForUser(userId).filter { it.id in ids }.mapNotNull { entity ->
            val dive = entity.toDomain()
            // Dives that are already deleted keep their first deletedAt and kind instead of being
            // stamped again.
            if (dive.deletedAt != null) return@mapNotNull null
            dive.copy(
                deletedAt = nowIso,
                deletionKind = kind,
                updatedAt = nowIso,
                syncState = SyncState.DELETED
            ).toEntity(userId)
        }
        if (entities.isNotEmpty()) dao.upsertAll(entities)
    }

    /** Permanently removes the given rows. */
    fun hardDeleteDives(ids: Set<String>) {
        if (ids.isEmpty()) return
        importLegacyIfNeeded()
        // Ids go to the DAO in batches of at most 500, so 1200 ids take three calls.
        ids.chunked(500).forEach { batch -> dao.hardDeleteByIds(batch, userId) }
    }

    /** Marks all active (non-LOCAL_ONLY) dives as DIRTY for resync. */
    fun markAllActiveDivesDirtyForResync(): Int {
        importLegacyIfNeeded()
        val nowIso = nowUtcIso()
        // Compares the stored syncState text with "LOCAL_ONLY"; the returned count is the number
        // of rows marked DIRTY.
        val active = dao.getActiveForUser(userId).filter { it.syncState != "LOCAL_ONLY" }
        val updated = active.map { entity ->
            entity.toDomain().copy(updatedAt = nowIso, syncState = SyncState.DIRTY).toEntity(userId)
        }
        if (updated.isNotEmpty()) dao.upsertAll(updated)
        return updated.size
    }

    // --- Pending purge ---

    fun addPendingPurgeDive(dive: DiveLog) {
        importLegacyIfNeeded()
        // Stored through the same upsert as normal dives, only flagged as pending purge.
        dao.upsert(dive.toEntity(userId, isPendingPurge = true))
    }

    fun getPendingPurgeDives(): List<DiveLog> {
        importLegacyIfNeeded()
        return dao.getPendingPurge(userId).map { it.toDomain() }
    }

    fun removePendingPurgeDives(ids: Set<String>) {
        if (ids.isEmpty()) return
        importLegacyIfNeeded()
        ids.chunked(500).forEach { batch -> dao.removePendingPurge(batch, userId) }
    }

    // --- Renumber ---

    fun renumberAllDives(): Boolean {
        importLegacyIfNeeded()
        val all = dao.getAllForUser(userId).map { it.toDomain() }
        if (all.isEmpty()) return false
        val active = all.filter { it.deletedAt == null }
        // Active dives are ordered by datetime with a UTC suffix, then by id and deviceId to break
        // ties, and numbered from 1 upward, oldest first.
        val sorted = active.sortedWith(compareBy({ it.datetime.ensureUtcSuffix() }, { it.id }, { it.deviceId }))
        val newNumbers = sorted.withIndex().associate { (idx, dive) -> dive.id to idx + 1 }
        // Deleted dives lose their number
        val dirty = all.mapNotNull { dive ->
            val newNum = if (dive.deletedAt == null) newNumbers[dive.id] else null
            // Example: three active dives get 1, 2, 3, and a deleted dive that had number 5 gets
            // null; only rows whose number changes are written.
            if (dive.diveNumber != newNum) dive.copy(diveNumber = newNum) else null
        }
        // Returns true only when at least one number changed and was saved.
        if (dirty.isEmpty()) return false
        dao.upsertAll(dirty.map { it.toEntity(userId) })
        return true
    }

    // --- Clear ---

    fun clearAllForUser(userId: String) {
        importLegacyIfNeeded()
        dao.deleteAllForUser(userId)
    }

    // --- Preserve fields during merge ---

    fun preserveManualFields(base: DiveLog, donor: DiveLog) = base.copy(
        photos = donor.photos,
        photoMetas = donor.photoMetas,
        diveCenterStamp = donor.diveCenterStamp,
        stampPhotoId = base.stampPhotoId ?: donor.stampPhotoId,
        biometricsSnapshot = base.biometricsSnapshot ?: donor.biometricsSnapshot,
        environmentSnapshot = base.environmentSnapshot ?: donor.environmentSnapshot,
        plannedSnapshot = base.plannedSnapshot ?: donor.plannedSnapshot,
        hydrationSnapshot = base.hydrationSnapshot ?: donor.hydrationSnapshot,
        recoveryComplianceSnapshot = base.recoveryComplianceSnapshot ?: donor.recoveryComplianceSnapshot
    )

    // --- Photo storage ---

    fun copyPhotoToStorage(uri: Uri, diveId: String, context: Context): String? {
        return try {
            // The path is photos/<user>/<sanitized dive id>/<random UUID>.jpg; null comes back
            // when resizing fails or any exception is thrown.
            val dir = File(context.filesDir, "photos/${UserSession.currentUserId ?: "default"}/${sanitize(diveId)}")
            dir.mkdirs()
            val file = File(dir, "${UUID.randomUUID()}.jpg")
            if (ImageUtils.resizeAndCompress(uri, file, context)) file.absolutePath else null
        } catch (_: Exception) { null }
    }

    fun prunePhotos(diveId: String, keepPaths: Set<String>, context: Context) {
        val dir = File(context.filesDir, "photos/${UserSession.currentUserId ?: "default"}/${sanitize(diveId)}")
        // Every file in the dive's folder whose absolute path is not in keepPaths is deleted, so
        // keepPaths must hold absolute paths such as the ones copyPhotoToStorage returns.
        dir.listFiles()?.forEach { file ->
            if (file.absolutePath !in keepPaths) file.delete()
        }
    }

    /**
     * Example: "dev:7/12" becomes "dev_7_12", which keeps the id to one path segment.
     */
    private fun sanitize(id: String) = id.replace(":", "_").replace("/", "_")

    // --- Buhlmann + Adjusted GF ---

    private fun withBuhlmann(dive: DiveLog): DiveLog {
        // Nothing is done when there are no samples or when all four computed fields are already
        // set.
        if (dive.samples.isEmpty()) return dive
        val needsBuhlmann = dive.buhlmannMaxCeiling == null || dive.buhlmannDecoMinutes == null
        val needsAdjustedGf = dive.dssgRaw == null || dive.dssgAdjusted == null
        if (!needsBuhlmann && !needsAdjustedGf) return dive

        var result = dive
        if (needsBuhlmann) {
            // Missing gradient factors default to 30 and 85 percent, that is 0.30 and 0.85.
            val gfLow = (dive.gfLow ?: 30) / 100.0
            val gfHigh = (dive.gfHigh ?: 85) / 100.0
            // A null summary returns the original dive, so the adjusted GF step is skipped as
            // well.
            val summary = BuhlmannModel.summarize(
                dive.samples,
                dive.gasMixes,
                gfLow,
                gfHigh
            ) ?: return dive
            result = result.copy(
                buhlmannMaxCeiling = summary.maxCeilingM,
                buhlmannDecoMinutes = summary.decoMinutes
            )
        }

        if (needsAdjustedGf) {
            // Profile, risk settings and the trip, looked up by tripId among all trips, are read
            // on every call; a null from recompute leaves result as it was.
            val diverProfile = DiverProfileStorage(context).get()
            val gfSettings = RiskFactorSettingsStorage(context).get()
            val trip = dive.tripId?.let { id -> TripStorage(context).getAll().find { it.id == id } }
            AdjustedGfRecomputer.recompute(result, diverProfile, trip, gfSettings)?.let { result = it }
        }

        return result
    }

    companion object {
        private const val ENTITY_NAME = "DiveLog"
    }
}
