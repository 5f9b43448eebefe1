package com.welvavo

/**
 * Raw ambient environment captured at dive time: sea state, wind and
 * temperature readings as plain values, plus where and for which briefing
 * day they were captured.
 */
data class DiveEnvironmentSnapshotDto(
    val capturedAt: String = "",
    val source: String? = null,
    val briefingDayId: String? = null,
    val headerLatitude: Double? = null,
    val headerLongitude: Double? = null,

    // Marine / sea state
    val waveHeightM: Double? = null,
    val waveDirectionDeg: Double? = null,
    val currentVelocityMs: Double? = null,
    val currentDirectionDeg: Double? = null,

    // Wind
    val windSpeedKt: Double? = null,
    val windGustKt: Double? = null,
    val windDirectionDeg: Double? = null,

    // Temperature
    val waterTempC: Double? = null,
    val airTempC: Double? = null
)
