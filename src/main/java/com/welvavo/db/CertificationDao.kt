/*
 * Room access to the certification_records table, with each query except upsert limited to one
 * userId. replaceAll swaps a user's records in one transaction. softDelete stamps deletedAt,
 * updatedAt and syncState and keeps the row. insertAll and upsert replace any row whose key
 * already exists.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface CertificationDao {
    @Query("DELETE FROM certification_records WHERE userId = :userId")
    fun deleteAllForUser(userId: String)

    @Query("SELECT * FROM certification_records WHERE userId = :userId")
    fun getAllForUser(userId: String): List<CertificationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(entities: List<CertificationEntity>)

    /**
     * Delete and insert run as one unit, so a failed insert rolls back the delete.
     */
    @Transaction
    fun replaceAll(userId: String, entities: List<CertificationEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    /**
     * A record is only updated when both id and userId match.
     */
    @Query("UPDATE certification_records SET deletedAt = :deletedAt, syncState = :syncState, updatedAt = :updatedAt WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: CertificationEntity)
}
