/*
 * Maps dive center rows to and from the domain DiveCenter field by field. Nullable fields such as
 * storeId, coordinates, stamp image and contacts pass through unchanged. The row's userId is
 * dropped on read and supplied by the caller on write.
 */
package com.welvavo.db

import com.welvavo.DiveCenter
import com.welvavo.SyncState

/**
 * An unparseable syncState string falls back to CLEAN instead of throwing. For example, text that
 * names no SyncState constant loads as CLEAN.
 */
fun DiveCenterEntity.toDomain() = DiveCenter(
    id                   = id,
    name                 = name,
    storeId              = storeId,
    locationText         = locationText,
    latitude             = latitude,
    longitude            = longitude,
    stampImage           = stampImage,
    contactEmail         = contactEmail,
    contactPhone         = contactPhone,
    createdAt            = createdAt,
    updatedAt            = updatedAt,
    deletedAt            = deletedAt,
    syncState            = try { SyncState.valueOf(syncState) } catch (e: Exception) { SyncState.CLEAN },
    syncVersion          = syncVersion,
    rejectionCount       = rejectionCount,
    lastRejectedAt       = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)

fun DiveCenter.toEntity(userId: String) = DiveCenterEntity(
    id                   = id,
    userId               = userId,
    name                 = name,
    storeId              = storeId,
    locationText         = locationText,
    latitude             = latitude,
    longitude            = longitude,
    stampImage           = stampImage,
    contactEmail         = contactEmail,
    contactPhone         = contactPhone,
    createdAt            = createdAt,
    updatedAt            = updatedAt,
    deletedAt            = deletedAt,
    syncState            = syncState.name,
    syncVersion          = syncVersion,
    rejectionCount       = rejectionCount,
    lastRejectedAt       = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen
)
