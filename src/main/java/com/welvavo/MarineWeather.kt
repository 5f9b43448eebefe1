/*
 * Snapshot of marine conditions in which wave height and current velocity are required, and
 * fetchedAt defaults to creation time.
 */
package com.welvavo

data class MarineWeather(
    val waveHeightM: Double,
    val waveDirectionDeg: Double? = null,
    val currentVelocityMs: Double,
    val currentDirectionDeg: Double? = null,
    val windSpeedKt: Double? = null,
    val windGustKt: Double? = null,
    val windDirectionDeg: Double? = null,
    val waterTemperatureC: Double? = null,
    val airTemperatureC: Double? = null,
    val fetchedAt: Long = System.currentTimeMillis()
) {
    /**
     * Either threshold alone sets the warning, and both checks are strict, so a wave height of
     * exactly 1.5 does not.
     */
    val workloadWarning: Boolean
        get() = waveHeightM > 1.5 || currentVelocityMs > 0.2572
}
