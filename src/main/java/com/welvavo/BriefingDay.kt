/*
 * Holds one briefing day as an immutable record: header sea, wind and temperature readings, recent
 * alcohol and caffeine intake, the day's dives, and sync bookkeeping fields. A fresh instance gets
 * a random UUID id, ACTIVE status, DIRTY sync state and one dive numbered 1.
 */
package com.welvavo

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. The Gson
 * alternate names let JSON saved under older intake keys load into the current fields, while
 * writing uses only the primary names.
 */
data class BriefingDay(
    val id: String = UUID.randomUUID().toString(),
    val startedAt: String = nowUtcIso(),
    val status: BriefingStatus = BriefingStatus.ACTIVE,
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
    @SerializedName(value = "alcoholUnitsLast12h", alternate = ["alcoholUnitsLast24h", "alcoholUnitsToday"])
    val alcoholUnitsLast12h: Double = 0.0,
    @SerializedName(value = "caffeineServingsLast8h", alternate = ["caffeineServingsToday"])
    val caffeineServingsLast8h: Double = 0.0,
    val dives: List<BriefingDive> = listOf(BriefingDive(order = 1)),
    val updatedAt: String = "",
    val syncState: SyncState = SyncState.DIRTY,
    val syncVersion: Long = 0L,
    val deletedAt: String? = null,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null
)
