/*
 * Reads and saves a user's custom equipment types, stored as one JSON string per user.
 */
package com.welvavo.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface EquipmentCustomTypesDao {
    /**
     * Returns null when the user has no saved row.
     */
    @Query("SELECT typesJson FROM equipment_custom_types WHERE userId = :userId")
    fun getTypesJson(userId: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(entity: EquipmentCustomTypesEntity)
}
