/*
 * Room access to the buddies table, with every query except upsert limited to one userId.
 * replaceAll swaps a user's whole set in one transaction. softDelete marks a row with timestamps
 * and a sync state and leaves it in place. insertAll and upsert overwrite any row with the same
 * id.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface BuddyDao {
    @Query("DELETE FROM buddies WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Query("SELECT * FROM buddies WHERE userId = :userId")
    fun getAllForUser(userId: String): List<BuddyEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<BuddyEntity>)

    /**
     * Delete and insert share one transaction, so if the insert fails the delete is rolled back;
     * an empty list leaves the user with no buddies.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<BuddyEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    /**
     * Matching on both id and userId means a row owned by another user is left unchanged.
     */
    @Query("UPDATE buddies SET deletedAt = :deletedAt, syncState = :syncState, updatedAt = :updatedAt WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: BuddyEntity)
}
