/*
 * Room DAO for per-user trips. It reads a user's trips newest start date first, writes rows with
 * replace-on-conflict, marks trips deleted by stamping fields, and swaps a user's whole set at
 * once.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface TripDao {
    /** Soft-deleted rows are returned here too. */
    @Query("SELECT * FROM trips WHERE userId = :userId ORDER BY startDate DESC")
    fun getAllForUser(userId: String): List<TripEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: TripEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<TripEntity>)

    @Query("DELETE FROM trips WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    /**
     * Rows are kept, not removed. Because userId must also match, an id owned by another user
     * changes nothing.
     */
    @Query(
        "UPDATE trips SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState " +
        "WHERE id = :id AND userId = :userId",
    )
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    /** Wipes and replaces this user's trips in one transaction. */
    @Transaction
    fun replaceAll(userId: String, entities: List<TripEntity>) {
        // The delete runs first so that trips absent from the new list do not survive.
        deleteAllForUser(userId)
        insertAll(entities)
    }
}
