/*
 * Holds one briefing day as an immutable record: timestamps kept as strings, an optional trip
 * link, optional header position and conditions readings, intake totals, and sync and soft-delete
 * markers.
 */
package com.welvavo

/**
 * Only id, status, startedAt and updatedAt lack defaults, so callers must always supply these
 * four.
 */
data class BriefingDayDto(
    val id: String,
    val status: String,
    val startedAt: String,
    val archivedAt: String? = null,
    val tripId: String? = null,
    val headerLatitude: Double? = null,
    val headerLongitude: Double? = null,
    val headerWaveHeightM: Double? = null,
    val headerWaveDirectionDeg: Double? = null,
    val headerCurrentVelocityMs: Double? = null,
    val headerCurrentDirectionDeg: Double? = null,
    val headerWindSpeedKt: Double? = null,
    val headerWindGustKt: Double? = null,
    val headerWindDirectionDeg: Double? = null,
    val headerWaterTempC: Double? = null,
    val headerAirTempC: Double? = null,
    val alcoholUnitsLast12h: Double = 0.0,
    val caffeineServingsLast8h: Double = 0.0,
    val updatedAt: String,
    val syncVersion: Long = 0,
    val deletedAt: String? = null,
    val isDeleted: Boolean = false
)
