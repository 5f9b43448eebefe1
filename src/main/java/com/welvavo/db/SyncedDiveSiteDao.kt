/*
 * Room access to synced_dive_sites, scoped to one user per call. Both insert methods overwrite any
 * row with the same primary key. softDelete keeps the row and marks it deleted.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface SyncedDiveSiteDao {

    @Query("SELECT * FROM synced_dive_sites WHERE userId = :userId")
    fun getAllForUser(userId: String): List<SyncedDiveSiteEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<SyncedDiveSiteEntity>)

    @Query("DELETE FROM synced_dive_sites WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: SyncedDiveSiteEntity)

    /** Marks a dive site as deleted and records the new sync state. */
    @Query("UPDATE synced_dive_sites SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    /**
     * The transaction means a failed insert rolls back the delete, and readers never see the
     * user's rows missing in between.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<SyncedDiveSiteEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }
}
