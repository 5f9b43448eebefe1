/*
 * One dive center row in the dive_centers table. The primary key is id alone, so userId does not
 * scope uniqueness. Timestamps are kept as strings, and syncState holds an enum name as text.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dive_centers")
data class DiveCenterEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val storeId: String?,
    val locationText: String?,
    val latitude: Double?,
    val longitude: Double?,
    val stampImage: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?
)
