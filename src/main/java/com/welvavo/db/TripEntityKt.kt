package com.welvavo.db

import com.google.gson.reflect.TypeToken
import com.welvavo.BiologicalSex
import com.welvavo.DcsHistory
import com.welvavo.DiveTrip
import com.welvavo.FitnessLevel
import com.welvavo.PfoStatus
import com.welvavo.SmokingStatus
import com.welvavo.SyncState

import java.lang.reflect.Type

fun DiveTrip.toEntity(userId: String): TripEntity = TripEntity(
    id = id,
    userId = userId,
    name = name,
    location = location,
    startDate = startDate,
    endDate = endDate,
    buddyIds = entityGson.toJson(buddyIds),
    additionalBuddies = additionalBuddies,
    weightKg = weightKg,
    heightCm = heightCm,
    fitnessLevel = fitnessLevel?.name,
    biologicalSex = biologicalSex?.name,
    smokingStatus = smokingStatus?.name,
    pfoStatus = pfoStatus?.name,
    dcsHistory = dcsHistory?.name,
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = syncState.name,
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

fun TripEntity.toDomain(): DiveTrip = DiveTrip(
    id = id,
    name = name,
    location = location,
    startDate = startDate,
    endDate = endDate,
    buddyIds = runCatching {
        // Malformed JSON or a JSON null yields an empty list; for example "[\"a\",\"b\"]" gives
        // ["a","b"], while "oops" gives [].
        entityGson.fromJson<List<String>>(buddyIds, listStringType) ?: emptyList()
    }.getOrDefault(emptyList()),
    additionalBuddies = additionalBuddies,
    weightKg = weightKg,
    heightCm = heightCm,
    fitnessLevel = fitnessLevel?.let { runCatching { FitnessLevel.valueOf(it) }.getOrNull() },
    biologicalSex = biologicalSex?.let { runCatching { BiologicalSex.valueOf(it) }.getOrNull() },
    smokingStatus = smokingStatus?.let { runCatching { SmokingStatus.valueOf(it) }.getOrNull() },
    pfoStatus = pfoStatus?.let { runCatching { PfoStatus.valueOf(it) }.getOrNull() },
    dcsHistory = dcsHistory?.let { runCatching { DcsHistory.valueOf(it) }.getOrNull() },
    createdAt = createdAt,
    updatedAt = updatedAt,
    deletedAt = deletedAt,
    syncState = try {
        SyncState.valueOf(syncState)
    } catch (e: Exception) {
        // Any name that SyncState.valueOf rejects maps to CLEAN instead of failing the whole load.
        SyncState.CLEAN
    },
    syncVersion = syncVersion,
    rejectionCount = rejectionCount,
    lastRejectedAt = lastRejectedAt,
    lastServerVersionSeen = lastServerVersionSeen,
)

/**
 * Keeps List<String> at runtime so Gson does not decode into a raw List.
 */
private val listStringType: Type = object : TypeToken<List<String>>() {}.type
