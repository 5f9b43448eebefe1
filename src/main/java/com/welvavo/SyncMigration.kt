/*
 * Brings a user's stored dives, collection records and singleton settings up to migration version
 * 3, and separately rewrites dives when any stored dive ID fails a UUID check. needsMigration and
 * run both read the stored version from a private preferences file and scan dives through
 * DiveRepository. run then takes either the full path or a dive-only repair path. The full path
 * marks every record DIRTY with syncVersion 0, clears legacy keys in SyncPreferences, and records
 * version 3 only as its last step, so any failure leaves the work to repeat on the next run.
 */
package com.welvavo

import android.content.Context
import android.util.Log

/**
 * Migrates local data to the current sync format (version 3),
 * or repairs dives whose IDs are not valid UUIDs.
 */
object SyncMigration {
    private const val PREFS_NAME = "divesync_migration"
    private const val KEY_VERSION = "version"
    private const val TAG = "SyncMigration"

    /**
     * Current expected version.
     * 3 = syncState/syncVersion fields exist, IDs are UUIDs, all sync tracking fresh.
     */
    const val CURRENT_MIGRATION_VERSION = 3

    /**
     * Returns true when run would do work. It also scans every device's dives, so each call reads
     * all dive files.
     */
    fun needsMigration(context: Context, userId: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as 1, so an install that never stored a version counts as older than
        // 3 and takes the full path.
        val stored = prefs.getInt(KEY_VERSION, 1)
        return stored < CURRENT_MIGRATION_VERSION || hasInvalidDiveIds(context, userId)
    }

    fun run(context: Context, userId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val stored = prefs.getInt(KEY_VERSION, 1)
        val needsLegacyMigration = stored < CURRENT_MIGRATION_VERSION
        val needsInvalidIdRepair = hasInvalidDiveIds(context, userId)
        if (!needsLegacyMigration && !needsInvalidIdRepair) {
            return
        }

        Log.i(TAG, "Starting migration for user $userId (stored=$stored, target=$CURRENT_MIGRATION_VERSION, repair=$needsInvalidIdRepair)")

        // Only Exception is caught and nothing is rolled back, so records saved before a failure
        // stay rewritten and are rewritten again on retry.
        try {
            if (needsLegacyMigration) {
                migrateDives(context, userId)
                migrateCollectionEntities(context)
                migrateSingletonEntities(context)
                clearLegacyDirtyTracking(userId)
                resetSyncVersion(userId)
                // Runs last, so an exception in any earlier step skips it and the whole full path
                // runs again next time.
                setMigrationDone(context)
                Log.i(TAG, "Versioned migration complete")
            } else if (needsInvalidIdRepair) {
                migrateDives(context, userId)
                Log.i(TAG, "Repair migration complete")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Migration failed — will retry on next launch", e)
            // Do NOT set version — retry next launch
        }
    }

    // ── Dive migration ──────────────────────────────────────────────

    private fun migrateDives(context: Context, userId: String) {
        // Every dive in each device file is rewritten by migrateDive, dives that now share an ID
        // are collapsed, and the result replaces that device's list; empty files are not written.
        val repository = DiveRepository(context)
        val deviceFiles = repository.listDeviceFiles(userId)

        for (deviceId in deviceFiles) {
            val dives = repository.loadDivesForDevice(userId, deviceId)
            if (dives.isEmpty()) continue

            // Migrate each dive and deduplicate by ID
            val migrated = dives.map { migrateDive(it) }
            val deduplicated = deduplicateDives(migrated)

            repository.saveDivesForDevice(userId, deviceId, deduplicated)
            Log.d(TAG, "Migrated ${dives.size} dives for device $deviceId → ${deduplicated.size} after dedup")
        }
    }

    private fun hasInvalidDiveIds(context: Context, userId: String): Boolean {
        val repository = DiveRepository(context)
        // Accepts hyphenated hex UUIDs with version digit 1–5 and variant digit 8, 9, a or b in
        // either case; "dive12" fails it.
        val uuidRegex = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[1-5][0-9a-fA-F]{3}-[89abAB][0-9a-fA-F]{3}-[0-9a-fA-F]{12}$")

        repository.listDeviceFiles(userId).forEach { deviceId ->
            val dives = repository.loadDivesForDevice(userId, deviceId)
            if (dives.isEmpty()) return@forEach

            dives.forEach { dive ->
                if (dive.id.isNotBlank() && !uuidRegex.matches(dive.id)) {
                    // Stops at the first failing ID. Blank IDs are skipped, so files holding only
                    // blank IDs yield false.
                    return true
                }
            }
        }
        return false
    }

    fun migrateDive(dive: DiveLog): DiveLog {
        val originalId = dive.id
        // Old sequential IDs ("dive<n>") are not kept; any other ID is passed on
        val keptId = if (!originalId.matches(Regex("^dive\\d+$"))) originalId else null
        // An ID such as "dive7" reaches generateStableId as null, leaving only device, datetime
        // and divetime as input; if the new ID differs, externalId keeps "dive7".
        val stableId = generateStableId(keptId, dive.deviceId, dive.datetime, dive.divetime)
        val isDeleted = dive.deletedAt != null

        // externalId records the old ID only when it changed. DIRTY with syncVersion 0 makes
        // shouldPushUnsynced pick up every migrated dive.
        return dive.copy(
            id = stableId,
            externalId = if (originalId != stableId) originalId else null,
            updatedAt = dive.updatedAt.ensureUtcSuffix(),
            datetime = dive.datetime.let { it.ensureUtcSuffix() }.ifBlank { dive.updatedAt.ensureUtcSuffix() },
            deletedAt = if (isDeleted) dive.updatedAt.ensureUtcSuffix() else null,
            syncState = SyncState.DIRTY,
            syncVersion = 0L,
        )
    }

    /**
     * groupBy keeps the order in which each ID first appears, so the output follows that order.
     */
    private fun deduplicateDives(dives: List<DiveLog>): List<DiveLog> {
        val groups = dives.groupBy { it.id }
        return groups.values.map { group ->
            if (group.size == 1) group[0]
            else {
                Log.w(TAG, "Deduplicating ${group.size} dives with id=${group[0].id}")
                // Keeps the dive with the highest annotation score, and maxByOrNull picks the
                // first on a tie. The !! cannot fail because groupBy never makes empty groups. For
                // example, a dive with site and notes (2) beats one with only a rating (1).
                group.maxByOrNull { dive -> countAnnotations(dive) }!!
            }
        }
    }

    /**
     * Scores 0 to 8, one point per filled field. Blank strings and empty equipment lists score
     * nothing, and only latitude stands for position.
     */
    private fun countAnnotations(dive: DiveLog): Int {
        var count = 0
        if (!dive.diveSite.isNullOrBlank()) count++
        if (!dive.buddy.isNullOrBlank()) count++
        if (!dive.notes.isNullOrBlank()) count++
        if (dive.rating != null) count++
        if (dive.equipmentIds.isNotEmpty()) count++
        if (dive.tripId != null) count++
        if (dive.diveNumber != null) count++
        if (dive.latitude != null) count++
        return count
    }

    // ── Collection entity migrations ────────────────────────────────

    private fun migrateCollectionEntities(context: Context) {
        // Trips
        val tripStorage = TripStorage(context)
        // updatedAt gets the UTC suffix and falls back to the current time if that is blank.
        // Equipment, cylinders and buddies below follow the same pattern.
        val trips = tripStorage.getAll().map { trip ->
            trip.copy(
                updatedAt = trip.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                createdAt = trip.updatedAt.ensureUtcSuffix(),
                syncState = SyncState.DIRTY,
                syncVersion = 0L,
            )
        }
        tripStorage.saveAll(trips)

        // Equipment
        val equipStorage = EquipmentStorage(context)
        val equipment = equipStorage.getAll().map { eq ->
            eq.copy(
                updatedAt = eq.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                createdAt = eq.updatedAt.ensureUtcSuffix(),
                syncState = SyncState.DIRTY,
                syncVersion = 0L,
            )
        }
        equipStorage.saveAll(equipment)

        // Cylinders
        val cylStorage = CylinderStorage(context)
        val cylinders = cylStorage.getAll().map { cyl ->
            cyl.copy(
                updatedAt = cyl.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                createdAt = cyl.updatedAt.ensureUtcSuffix(),
                syncState = SyncState.DIRTY,
                syncVersion = 0L,
            )
        }
        cylStorage.saveAll(cylinders)

        // Buddies
        val buddyStorage = BuddyStorage(context)
        val buddies = buddyStorage.getAll().map { buddy ->
            buddy.copy(
                updatedAt = buddy.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                createdAt = buddy.updatedAt.ensureUtcSuffix(),
                syncState = SyncState.DIRTY,
                syncVersion = 0L,
            )
        }
        buddyStorage.saveAll(buddies)

        // Interviews
        val interviewStorage = PostDiveInterviewStorage(context)
        // Unlike the others, interviews keep their own createdAt, with the same blank fallback.
        val interviews = interviewStorage.getAll().map { interview ->
            interview.copy(
                createdAt = interview.createdAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                updatedAt = interview.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
                syncState = SyncState.DIRTY,
                syncVersion = 0L,
            )
        }
        interviewStorage.saveAll(interviews)
    }

    // ── Singleton entity migrations ─────────────────────────────────

    private fun migrateSingletonEntities(context: Context) {
        // Diver profile
        val diverStorage = DiverProfileStorage(context)
        val profile = diverStorage.get()
        // Both singletons are written back unconditionally as DIRTY at syncVersion 0, so
        // shouldPushUnsynced returns true for them.
        diverStorage.saveRaw(profile.copy(
            updatedAt = profile.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
            createdAt = profile.updatedAt.ensureUtcSuffix(),
            syncState = SyncState.DIRTY,
            syncVersion = 0L,
        ))

        // Risk factor settings
        val dssgStorage = RiskFactorSettingsStorage(context)
        val dssg = dssgStorage.get()
        dssgStorage.saveRaw(dssg.copy(
            updatedAt = dssg.updatedAt.ensureUtcSuffix().ifBlank { nowUtcIso() },
            createdAt = dssg.updatedAt.ensureUtcSuffix(),
            syncState = SyncState.DIRTY,
            syncVersion = 0L,
        ))
    }

    // ── Legacy tracking cleanup ─────────────────────────────────────

    private fun clearLegacyDirtyTracking(userId: String) {
        // Without an initialised SyncPreferences, this step and resetSyncVersion do nothing, yet
        // run still records version 3 afterwards.
        val prefs = SyncPreferences.instance ?: return
        prefs.clearAllLegacyDirty(userId)
        Log.d(TAG, "Cleared legacy dirty tracking for $userId")
    }

    // ── Reset lastSyncVersion ───────────────────────────────────────

    private fun resetSyncVersion(userId: String) {
        // Set to 0 to trigger a full re-push on the next sync.
        val prefs = SyncPreferences.instance ?: return
        prefs.setLastSyncVersion(userId, 0L)
        Log.d(TAG, "Reset lastSyncVersion to 0 — full re-push will occur on next sync")
    }

    // ── Mark migration done ─────────────────────────────────────────

    private fun setMigrationDone(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply writes in the background, but the in-memory value changes at once, so a later
        // needsMigration in the same process reads 3.
        prefs.edit().putInt(KEY_VERSION, CURRENT_MIGRATION_VERSION).apply()
    }
}
