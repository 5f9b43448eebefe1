package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for [com.welvavo.DiveTrip].
 *
 * The buddy list is JSON-serialised. Risk-factor enums and the sync state
 * are stored as their `.name` strings.
 */
@Entity(tableName = "trips")
data class TripEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val location: String?,
    val startDate: String?,
    val endDate: String?,
    /** JSON-serialised `List<String>` via the entity gson. */
    val buddyIds: String,
    val additionalBuddies: String?,
    val weightKg: Double?,
    val heightCm: Double?,
    val fitnessLevel: String?,
    val biologicalSex: String?,
    val smokingStatus: String?,
    val pfoStatus: String?,
    val dcsHistory: String?,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
)
