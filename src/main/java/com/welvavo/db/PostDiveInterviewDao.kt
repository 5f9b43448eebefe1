/*
 * Reads and writes post_dive_interview rows for one user. It offers single and bulk REPLACE
 * inserts, a transactional delete-then-insert, and an update that marks a dive's interviews as
 * deleted.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface PostDiveInterviewDao {

    /**
     * No deletedAt filter, so rows that have already been soft-deleted are returned too.
     */
    @Query("SELECT * FROM post_dive_interviews WHERE userId = :userId ORDER BY interviewNumber ASC")
    fun getAllForUser(userId: String): List<PostDiveInterviewEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: PostDiveInterviewEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<PostDiveInterviewEntity>)

    @Query("DELETE FROM post_dive_interviews WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Transaction
    fun replaceAll(userId: String, entities: List<PostDiveInterviewEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    // Soft-deletes the interviews linked to a dive.
    @Query(
        """UPDATE post_dive_interviews
           SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState
         WHERE userId = :userId AND diveId = :diveId AND deletedAt IS NULL"""
    )
    /**
     * Only rows whose deletedAt is still NULL are updated, so interviews deleted earlier keep
     * their first deletion time.
     */
    fun softDeleteByDiveId(
        diveId: String,
        userId: String,
        deletedAt: String,
        updatedAt: String,
        syncState: String
    )
}
