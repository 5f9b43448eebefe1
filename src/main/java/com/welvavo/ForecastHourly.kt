/*
 * Carries hourly forecast series as nullable lists, with SerializedName mapping JSON keys such as
 * temperature_2m onto the properties.
 */
package com.welvavo

import com.google.gson.annotations.SerializedName

data class ForecastHourly(
    val time: List<String>?,
    @SerializedName("temperature_2m") val airTemperature: List<Double>?,
    @SerializedName("wind_speed_10m") val windSpeedKt: List<Double>?,
    @SerializedName("wind_gusts_10m") val windGustKt: List<Double>?,
    @SerializedName("wind_direction_10m") val windDirection: List<Double>?
)
