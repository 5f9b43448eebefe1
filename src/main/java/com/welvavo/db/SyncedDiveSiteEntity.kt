/*
 * Defines the Room row for one user's dive site in the synced_dive_sites table, holding its
 * position, string timestamps and sync bookkeeping.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The kind and syncState fields hold enum names as plain text.
 */
@Entity(tableName = "synced_dive_sites")
data class SyncedDiveSiteEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val kind: String,
    val name: String,
    val locationLabel: String,
    val latitude: Double,
    val longitude: Double,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
    val isShared: Boolean,
    val sharedAt: String?,
    val pendingShare: Boolean,
)
