/*
 * Room access to the cylinders table, where every query is scoped by userId. Reads skip
 * soft-deleted rows, inserts overwrite any row with the same primary key, and replaceAll swaps a
 * user's whole set of rows at once.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface CylinderDao {
    /**
     * Default cylinders come first because Room stores Boolean as 1 or 0 and DESC puts 1 first;
     * ties are then ordered by name.
     */
    @Query("SELECT * FROM cylinders WHERE userId = :userId AND deletedAt IS NULL ORDER BY isDefault DESC, name ASC")
    fun getAllForUser(userId: String): List<CylinderEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: CylinderEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<CylinderEntity>)

    @Query("UPDATE cylinders SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    @Query("DELETE FROM cylinders WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Transaction
    fun replaceAll(userId: String, entities: List<CylinderEntity>) {
        // Deleting first drops rows missing from entities, and @Transaction keeps readers from
        // seeing the table empty in between.
        deleteAllForUser(userId)
        insertAll(entities)
    }
}
