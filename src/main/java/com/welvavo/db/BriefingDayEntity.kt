package com.welvavo.db

/**
 * Times are stored as text, so ORDER BY startedAt is chronological only if their format sorts as
 * plain strings. The key is id alone, so a REPLACE insert can overwrite another user's row.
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
