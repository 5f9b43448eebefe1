/*
 * Gson fills these nullable hourly lists from the marine JSON's snake_case arrays, leaving a list
 * null when its key is absent.
 */
package com.welvavo

import com.google.gson.annotations.SerializedName

/**
 * Water temperature is read from either of two JSON key names.
 */
internal data class MarineHourly(
    val time: List<String>?,
    @SerializedName("wave_height") val waveHeight: List<Double>?,
    @SerializedName("wave_direction") val waveDirection: List<Double>?,
    @SerializedName("ocean_current_velocity") val currentVelocity: List<Double>?,
    @SerializedName("ocean_current_direction") val currentDirection: List<Double>?,
    @SerializedName(value = "sea_surface_temperature", alternate = ["ocean_temperature"]) val waterTemperature: List<Double>?
)
