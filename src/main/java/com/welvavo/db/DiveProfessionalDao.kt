/*
 * Room queries for the dive_professionals table, with reads and deletes limited to one userId.
 * Inserts overwrite on primary-key conflict. replaceAll swaps a user's whole list atomically,
 * while softDelete marks a single row.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface DiveProfessionalDao {
    @Query("SELECT * FROM dive_professionals WHERE userId = :userId")
    fun getAllForUser(userId: String): List<DiveProfessionalEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<DiveProfessionalEntity>)

    /**
     * Both steps share one transaction, so a failed insert also undoes the delete. Passing an
     * empty list clears the user's entries.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<DiveProfessionalEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    @Query("DELETE FROM dive_professionals WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: DiveProfessionalEntity)

    /**
     * The row stays in the table with deletedAt, updatedAt and syncState set. Matching on userId
     * as well as id leaves other users' rows untouched.
     */
    @Query("UPDATE dive_professionals SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)
}
