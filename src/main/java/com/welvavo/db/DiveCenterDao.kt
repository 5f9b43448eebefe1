/*
 * Room queries for the dive_centers table. Every read and delete is limited to one userId. Inserts
 * replace on primary-key conflict, so upsert and insertAll overwrite an existing row with the same
 * id.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface DiveCenterDao {
    @Query("SELECT * FROM dive_centers WHERE userId = :userId")
    fun getAllForUser(userId: String): List<DiveCenterEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<DiveCenterEntity>)

    /**
     * The delete and insert run in one transaction. If the insert fails, the delete rolls back. An
     * empty list leaves the user with no dive centers.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<DiveCenterEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    @Query("DELETE FROM dive_centers WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: DiveCenterEntity)

    /**
     * Keeps the row and only stamps deletedAt, updatedAt and syncState. If no row matches both the
     * id and the userId, nothing changes.
     */
    @Query("UPDATE dive_centers SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)
}
