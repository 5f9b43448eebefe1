/*
 * Immutable dive site value carrying kind, name, coordinates and sync, rejection and sharing
 * bookkeeping.
 */
package com.welvavo

/**
 * Only id, kind, name and coordinates are required; defaults give a CLEAN, unshared, version-zero
 * record.
 */
data class SyncedDiveSite(
    val id: String,
    val kind: SyncedDiveSiteKind,
    val name: String,
    val locationLabel: String = "",
    val latitude: Double,
    val longitude: Double,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0L,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
    val isShared: Boolean = false,
    val sharedAt: String? = null,
    val pendingShare: Boolean = false,
)
