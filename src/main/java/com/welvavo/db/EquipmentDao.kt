/*
 * Room access to a user's equipment rows: read all, upsert one or many, replace the whole set, or
 * soft-delete one.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface EquipmentDao {
    @Query("SELECT * FROM equipment WHERE userId = :userId")
    fun getAllForUser(userId: String): List<EquipmentEntity>

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so an existing id is
     * overwritten in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: EquipmentEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<EquipmentEntity>)

    /**
     * Delete and insert share one transaction, so readers never see the list half replaced; an
     * empty list leaves the user with no rows.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<EquipmentEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    @Query("DELETE FROM equipment WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    /**
     * The row stays but is marked, and getAllForUser still returns it. Matching userId as well
     * means another user's row with that id is left untouched.
     */
    @Query("UPDATE equipment SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)
}
