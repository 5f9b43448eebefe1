package com.welvavo

/** Environmental conditions captured for a dive. */
data class DiveEnvironmentSnapshot(
    val capturedAt: String = "",
    val source: String? = null,
    val briefingDayId: String? = null,
    val headerLatitude: Double? = null,
    val headerLongitude: Double? = null,
    val waveHeightM: Double? = null,
    val waveDirectionDeg: Double? = null,
    val currentVelocityMs: Double? = null,
    val currentDirectionDeg: Double? = null,
    val windSpeedKt: Double? = null,
    val windGustKt: Double? = null,
    val windDirectionDeg: Double? = null,
    val waterTempC: Double? = null,
    val airTempC: Double? = null
)
