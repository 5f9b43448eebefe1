/*
 * Module-internal holder for forecast air temperature and wind readings, each nullable.
 */
package com.welvavo

internal data class ForecastConditions(
    val airTemperatureC: Double?,
    val windSpeedKt: Double?,
    val windGustKt: Double?,
    val windDirectionDeg: Double?
)
