/*
 * Room row for a dive professional, tied to its owning user by userId. The workplace list is kept
 * as JSON text and the sync state as the enum's name.
 */
package com.welvavo.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The userId index speeds lookups for one user. The primary key is id alone, so the same id under
 * two users would clash.
 */
@Entity(
    tableName = "dive_professionals",
    indices = [Index("userId")],
)
data class DiveProfessionalEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val memberId: String?,
    val proLevel: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val signatureImage: String?,
    // JSON-encoded List<String> of DiveCenter IDs
    val workplaceDiveCenterIds: String,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?,
)
