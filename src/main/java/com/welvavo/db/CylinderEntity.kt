/*
 * One cylinder row, keyed by a string id and owned by userId. A non-null deletedAt marks the row
 * as soft-deleted, which getAllForUser then skips, and all timestamps are stored as strings.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cylinders")
data class CylinderEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val volumeL: Double,
    val cylinderType: String,
    val workingPressure: Double?,
    val description: String?,
    val isDefault: Boolean,
    val isStock: Boolean,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
)
