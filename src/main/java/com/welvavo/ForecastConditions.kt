package com.welvavo

/**
 * Wind speeds are in knots; any field may be null.
 */
private data class ForecastConditions(
    val airTemperatureC: Double?,
    val windSpeedKt: Double?,
    val windGustKt: Double?,
    val windDirectionDeg: Double?
)
