/*
 * Room queries for the dive_logs table, each scoped to one userId. Rows with isPendingPurge set
 * are kept apart. Every read except getPendingPurge skips them, and only removePendingPurge and
 * deleteAllForUser delete them. As a result, device replacement and hard deletes leave those rows
 * in place.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class DiveLogDao {
    /**
     * Includes soft-deleted rows; getActiveForUser additionally excludes rows with deletedAt set.
     */
    @Query("SELECT * FROM dive_logs WHERE userId = :userId AND isPendingPurge = 0")
    abstract fun getAllForUser(userId: String): List<DiveLogEntity>

    @Query("SELECT * FROM dive_logs WHERE userId = :userId AND deletedAt IS NULL AND isPendingPurge = 0")
    abstract fun getActiveForUser(userId: String): List<DiveLogEntity>

    @Query("SELECT * FROM dive_logs WHERE userId = :userId AND deviceId = :deviceId AND isPendingPurge = 0")
    abstract fun getForDevice(userId: String, deviceId: String): List<DiveLogEntity>

    @Query("SELECT DISTINCT deviceId FROM dive_logs WHERE userId = :userId AND isPendingPurge = 0")
    abstract fun getDeviceIds(userId: String): List<String>

    @Query("SELECT id FROM dive_logs WHERE userId = :userId AND isPendingPurge = 0")
    abstract fun getAllIds(userId: String): List<String>

    /**
     * Returns only the id and externalId of live rows; externalId may be null.
     */
    @Query("SELECT id, externalId FROM dive_logs WHERE userId = :userId AND deletedAt IS NULL AND isPendingPurge = 0")
    abstract fun getActiveIdPairs(userId: String): List<DiveIdPair>

    @Query("SELECT datetime FROM dive_logs WHERE userId = :userId AND isPendingPurge = 0")
    abstract fun getAllDatetimes(userId: String): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun upsertAll(entities: List<DiveLogEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun upsert(entity: DiveLogEntity)

    /** Replaces only the dives for the specific device being synced. */
    @Transaction
    open fun replaceAllForDevice(userId: String, deviceId: String, entities: List<DiveLogEntity>) {
        // The delete runs first and inside the same transaction. The rows end up exactly equal to
        // the given list, and a failed insert restores the old ones.
        deleteAllForDevice(userId, deviceId)
        // With an empty list, the insert is skipped, but the device's existing dives are still
        // deleted.
        if (entities.isNotEmpty()) upsertAll(entities)
    }

    /**
     * Rows awaiting purge on this device survive the delete.
     */
    @Query("DELETE FROM dive_logs WHERE userId = :userId AND deviceId = :deviceId AND isPendingPurge = 0")
    abstract fun deleteAllForDevice(userId: String, deviceId: String)

    /**
     * Removes every row for the user, including those awaiting purge.
     */
    @Query("DELETE FROM dive_logs WHERE userId = :userId")
    abstract fun deleteAllForUser(userId: String)

    // ── Purge-pending helpers ─────────────────────────────────────────────────

    @Query("SELECT * FROM dive_logs WHERE userId = :userId AND isPendingPurge = 1")
    abstract fun getPendingPurge(userId: String): List<DiveLogEntity>

    /**
     * A pending-purge row with a listed id is left in place; removePendingPurge handles those.
     */
    @Query("DELETE FROM dive_logs WHERE id IN (:ids) AND userId = :userId AND isPendingPurge = 0")
    abstract fun hardDeleteByIds(ids: List<String>, userId: String)

    /**
     * Deletes only the pending-purge rows among the given ids; ordinary rows with those ids are
     * kept.
     */
    @Query("DELETE FROM dive_logs WHERE id IN (:ids) AND userId = :userId AND isPendingPurge = 1")
    abstract fun removePendingPurge(ids: List<String>, userId: String)

    /**
     * Returns the user's dives from all devices except the one given, skipping rows awaiting
     * purge.
     */
    @Query("SELECT * FROM dive_logs WHERE userId = :userId AND deviceId != :deviceId AND isPendingPurge = 0")
    abstract fun getAllForOtherDevices(userId: String, deviceId: String): List<DiveLogEntity>
}
