/*
 * One row per user, holding that user's custom equipment types as JSON text.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "equipment_custom_types")
data class EquipmentCustomTypesEntity(
    @PrimaryKey val userId: String,
    val typesJson: String,
)
