package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for one equipment item. The String id is never generated, so callers must supply a
 * unique one. Renaming the table or any field changes the stored schema.
 */
@Entity(tableName = "myEquipment")
data class EquipmentEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val type: String,
    val customTypeName: String?,
    val brand: String,
    val model: String,
    val serialNumber: String?,
    val actualDives: Int,
    val divesAtLastService: Int,
    val dateOfBuying: Long?,
    val dateOfLastService: Long?,
    val nextServiceDate: Long?,
    val serviceIntervalMonths: Int?,
    val maxDivesBeforeService: Int?,
    val isDefault: Boolean,
    val isStock: Boolean,
    val size: String?,
    val comment: String?,
    val lastServiceCenter: String?,
    val suitType: String?,
    val suitThickness: Int?,
    // Sync metadata
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?
)
