package com.welvavo.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.welvavo.Buddy
import com.welvavo.SyncState

/**
 * The primary key is id alone, so a REPLACE insert with an existing id overwrites that row even
 * when its userId differs. Timestamps are kept as plain strings.
 */
@Entity(tableName = "buddies")
data class BuddyEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val name: String,
    val address: String?,
    val email: String?,
    val phone: String?,
    val createdAt: String,
    val updatedAt: String,
    val deletedAt: String?,
    val syncState: String,
    val syncVersion: Long,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?
)

// --- Mappers ---

fun Buddy.toEntity(userId: String) = BuddyEntity(
    id = id,
    userId = userId,
    name = name,
    address = address,
    email = email,
    phone = phone,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)

/**
 * A stored syncState that matches no SyncState constant reads back as CLEAN instead of throwing;
 * for example, "XYZ" makes valueOf fail and getOrDefault returns CLEAN.
 */
fun BuddyEntity.toDomain() = Buddy(
    id = id,
    name = name,
    address = address,
    email = email,
    phone = phone,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = runCatching { SyncState.valueOf(syncState) }.getOrDefault(SyncState.CLEAN),
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)
