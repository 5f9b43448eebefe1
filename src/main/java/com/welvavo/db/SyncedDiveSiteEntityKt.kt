/*
 * Converts dive sites between the domain model and the Room entity, copying field for field. Enums
 * are stored as their names, and userId exists only on the entity side.
 */
@file:JvmName("SyncedDiveSiteEntityKt")

package com.welvavo.db

import com.welvavo.SyncState
import com.welvavo.SyncedDiveSite
import com.welvavo.SyncedDiveSiteKind

/**
 * The domain object carries no owner, so the caller must supply userId.
 */
fun SyncedDiveSite.toEntity(userId: String): SyncedDiveSiteEntity = SyncedDiveSiteEntity(
    id = id,
    userId = userId,
    kind = kind.name,
    name = name,
    locationLabel = locationLabel,
    latitude = latitude,
    longitude = longitude,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
    isShared = isShared,
    sharedAt = sharedAt,
    pendingShare = pendingShare,
)

/**
 * The userId field is dropped here. If a stored name matches no constant, valueOf throws, so kind
 * falls back to RECORDED and syncState falls back to CLEAN. For example, a stored kind of "X"
 * reads back as RECORDED.
 */
fun SyncedDiveSiteEntity.toDomain(): SyncedDiveSite = SyncedDiveSite(
    id = id,
    kind = try { SyncedDiveSiteKind.valueOf(kind) } catch (e: Exception) { SyncedDiveSiteKind.RECORDED },
    name = name,
    locationLabel = locationLabel,
    latitude = latitude,
    longitude = longitude,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = try { SyncState.valueOf(syncState) } catch (e: Exception) { SyncState.CLEAN },
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
    isShared = isShared,
    sharedAt = sharedAt,
    pendingShare = pendingShare,
)
