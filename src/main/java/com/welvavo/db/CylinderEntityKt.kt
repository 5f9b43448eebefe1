package com.welvavo.db

import com.welvavo.Cylinder
import com.welvavo.SyncState

/**
 * If the stored syncState text matches no SyncState name, valueOf throws and the row is read as
 * CLEAN instead of failing the whole load.
 */
fun CylinderEntity.toDomain() = Cylinder(
    id                   = id,
    name                 = name,
    volumeL              = volumeL,
    cylinderType         = cylinderType,
    workingPressure      = workingPressure,
    description          = description,
    isDefault            = isDefault,
    isStock              = isStock,
    createdAt            = createdAt,
    updatedAt            = updatedAt,
    deletedAt            = deletedAt,
    syncState            = try { SyncState.valueOf(syncState) } catch (e: Exception) { SyncState.CLEAN },
    syncVersion          = syncVersion,
    rejectionCount       = rejectionCount,
    lastRejectedAt       = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)

fun Cylinder.toEntity(userId: String) = CylinderEntity(
    id                    = id,
    userId                = userId,
    name                  = name,
    volumeL               = volumeL,
    cylinderType          = cylinderType,
    workingPressure       = workingPressure,
    description           = description,
    isDefault             = isDefault,
    isStock               = isStock,
    createdAt             = createdAt,
    updatedAt             = updatedAt,
    deletedAt             = deletedAt,
    syncState             = syncState.name,
    syncVersion           = syncVersion,
    rejectionCount        = rejectionCount,
    lastRejectedAt        = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)
