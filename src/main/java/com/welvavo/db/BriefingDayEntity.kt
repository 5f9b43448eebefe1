package com.welvavo.db

import com.google.gson.reflect.TypeToken
import com.welvavo.BriefingDay
import com.welvavo.BriefingDive
import com.welvavo.BriefingStatus
import com.welvavo.SyncState
import java.lang.reflect.Type

/**
 * There is one row per briefing day, keyed by id. The status and syncState columns hold enum
 * names, and dives holds a JSON array as text. A non-null deletedAt marks a soft-deleted row that
 * the DAO's list queries skip. Every header reading is nullable, while the alcohol and caffeine
 * figures are always stored.
 */
@androidx.room.Entity(tableName = "briefing_days")
data class BriefingDayEntity(
    @androidx.room.PrimaryKey
    val id: String,
    val userId: String,
    val startedAt: String,
    val status: String,
    val archivedAt: String?,
    val tripId: String?,
    val headerLatitude: Double?,
    val headerLongitude: Double?,
    val headerWaveHeightM: Double?,
    val headerWaveDirectionDeg: Double?,
    val headerCurrentVelocityMs: Double?,
    val headerCurrentDirectionDeg: Double?,
    val headerWindSpeedKt: Double?,
    val headerWindGustKt: Double?,
    val headerWindDirectionDeg: Double?,
    val headerWaterTempC: Double?,
    val headerAirTempC: Double?,
    val alcoholUnitsLast12h: Double,
    val caffeineServingsLast8h: Double,
    val dives: String,
    val updatedAt: String,
    val syncState: String,
    val syncVersion: Long,
    val deletedAt: String?,
    val rejectionCount: Int,
    val lastRejectedAt: String?,
    val lastServerVersionSeen: Long?
)

// --- Mappers ---

private val divesListType: Type = object : TypeToken<List<BriefingDive>>() {}.type

/**
 * The owner comes from the userId parameter, not from the domain object. Enums are written with
 * name, so SyncState.CLEAN is stored as "CLEAN". The dives list is written as JSON text, so an
 * empty list is stored as "[]". All other fields are copied unchanged.
 */
fun BriefingDay.toEntity(userId: String) = BriefingDayEntity(
    id                         = id,
    userId                     = userId,
    startedAt                  = startedAt,
    status                     = status.name,   // enum stored as name string
    archivedAt                 = archivedAt,
    tripId                     = tripId,
    headerLatitude             = headerLatitude,
    headerLongitude            = headerLongitude,
    headerWaveHeightM          = headerWaveHeightM,
    headerWaveDirectionDeg     = headerWaveDirectionDeg,
    headerCurrentVelocityMs    = headerCurrentVelocityMs,
    headerCurrentDirectionDeg  = headerCurrentDirectionDeg,
    headerWindSpeedKt          = headerWindSpeedKt,
    headerWindGustKt           = headerWindGustKt,
    headerWindDirectionDeg     = headerWindDirectionDeg,
    headerWaterTempC           = headerWaterTempC,
    headerAirTempC             = headerAirTempC,
    alcoholUnitsLast12h        = alcoholUnitsLast12h,
    caffeineServingsLast8h     = caffeineServingsLast8h,
    dives                      = entityGson.toJson(dives),
    updatedAt                  = updatedAt,
    syncState                  = syncState.name,
    syncVersion                = syncVersion,
    deletedAt                  = deletedAt,
    rejectionCount             = rejectionCount,
    lastRejectedAt             = lastRejectedAt,
    lastServerVersionSeen      = lastServerVersionSeen,
)

/**
 * Each valueOf is wrapped in runCatching, so a stored name that matches no current constant gives
 * a fallback and does not throw. A status or sync state that is not a constant name becomes
 * ARCHIVED or CLEAN. For dives, getOrElse handles malformed JSON. The trailing ?: emptyList()
 * handles Gson returning null, for example for the text null.
 */
fun BriefingDayEntity.toDomain(): BriefingDay = BriefingDay(
    id                         = id,
    startedAt                  = startedAt,
    status                     = runCatching { BriefingStatus.valueOf(status) }.getOrDefault(BriefingStatus.ARCHIVED),
    archivedAt                 = archivedAt,
    tripId                     = tripId,
    headerLatitude             = headerLatitude,
    headerLongitude            = headerLongitude,
    headerWaveHeightM          = headerWaveHeightM,
    headerWaveDirectionDeg     = headerWaveDirectionDeg,
    headerCurrentVelocityMs    = headerCurrentVelocityMs,
    headerCurrentDirectionDeg  = headerCurrentDirectionDeg,
    headerWindSpeedKt          = headerWindSpeedKt,
    headerWindGustKt           = headerWindGustKt,
    headerWindDirectionDeg     = headerWindDirectionDeg,
    headerWaterTempC           = headerWaterTempC,
    headerAirTempC             = headerAirTempC,
    alcoholUnitsLast12h        = alcoholUnitsLast12h,
    caffeineServingsLast8h     = caffeineServingsLast8h,
    dives                      = runCatching { entityGson.fromJson<List<BriefingDive>>(dives, divesListType) }.getOrElse { emptyList() } ?: emptyList(),
    updatedAt                  = updatedAt,
    syncState                  = runCatching { SyncState.valueOf(syncState) }.getOrDefault(SyncState.CLEAN),
    syncVersion                = syncVersion,
    deletedAt                  = deletedAt,
    rejectionCount             = rejectionCount,
    lastRejectedAt             = lastRejectedAt,
    lastServerVersionSeen      = lastServerVersionSeen,
)
