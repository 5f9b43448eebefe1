/*
 * Converts dive professionals between the domain model and the Room row in both directions.
 * Writing encodes the workplace IDs as JSON with the shared Gson and stores the sync state by enum
 * name. Reading reverses both, falling back to defaults on bad stored values instead of throwing.
 */
package com.welvavo.db

import com.google.gson.reflect.TypeToken
import com.welvavo.DiveProfessional
import com.welvavo.SyncState

import java.lang.reflect.Type

fun DiveProfessional.toEntity(userId: String) = DiveProfessionalEntity(
    id = id,
    userId = userId,
    name = name,
    memberId = memberId,
    proLevel = proLevel,
    contactEmail = contactEmail,
    contactPhone = contactPhone,
    signatureImage = signatureImage,
    workplaceDiveCenterIds = entityGson.toJson(workplaceDiveCenterIds),
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

/**
 * The TypeToken keeps the List<String> element type that erasure would otherwise lose when Gson
 * parses the column.
 */
private val listStringType: Type = object : TypeToken<List<String>>() {}.type

/**
 * An unknown stored syncState name makes valueOf throw, and the row then reads as CLEAN.
 */
fun DiveProfessionalEntity.toDomain(): DiveProfessional = DiveProfessional(
    id = id,
    name = name,
    memberId = memberId,
    proLevel = proLevel,
    contactEmail = contactEmail,
    contactPhone = contactPhone,
    signatureImage = signatureImage,
    // Unparseable JSON falls back to an empty list
    workplaceDiveCenterIds = runCatching {
        // Gson returns null for empty text or a literal null, and the elvis turns that into an
        // empty list; for example ["a","b"] yields [a, b].
        entityGson.fromJson<List<String>>(workplaceDiveCenterIds, listStringType) ?: emptyList()
    }.getOrDefault(emptyList()),
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = try { SyncState.valueOf(syncState) } catch (e: Exception) { SyncState.CLEAN },
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)
