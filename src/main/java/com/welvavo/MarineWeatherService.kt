/*
 * Fetches current-hour sea and weather conditions for a coordinate from two Open-Meteo endpoints
 * and merges them into one MarineWeather. fetch queries the marine endpoint first, then calls
 * fetchForecastConditions for wind and air temperature. Both pick the hourly slot whose timestamp
 * starts with the UTC hour string from currentHourString. A failed marine call makes the whole
 * result null, while a failed forecast call only leaves the wind and air fields null.
 */
package com.welvavo

import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class MarineWeatherService(private val client: OkHttpClient = OkHttpClient()) {

    private val gson = Gson()

    /**
     * Returns null when the marine request throws, has no body, fails to parse, or lacks hourly or
     * time data. Missing wave height and current velocity fall back to 0.0, while the other
     * missing values stay null.
     */
    fun fetch(lat: Double, lng: Double): MarineWeather? {
        val url = "https://marine-api.open-meteo.com/v1/marine" +
            "?latitude=$lat&longitude=$lng" +
            "&hourly=wave_height,wave_direction,ocean_current_velocity,ocean_current_direction,sea_surface_temperature" +
            "&wind_speed_unit=ms&forecast_days=1"

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0")
            .build()

        // Any exception from executing the call or reading the body becomes null, and use closes
        // the response in every case.
        val body = runCatching {
            client.newCall(request).execute().use { it.body?.string() }
        }.getOrNull() ?: return null

        val response = runCatching { gson.fromJson(body, MarineResponse::class.java) }.getOrNull()
            ?: return null
        val hourly = response.hourly ?: return null
        val times = hourly.time ?: return null

        val now = currentHourString()
        // If no timestamp matches the current hour, index 0 (the first hourly slot) is used
        // instead of failing.
        val idx = times.indexOfFirst { it.startsWith(now) }.takeIf { it >= 0 } ?: 0

        // The same hour string is passed on so both responses are read at the same hour.
        val forecast = fetchForecastConditions(lat, lng, now)
        return MarineWeather(
            waveHeightM     = hourly.waveHeight?.getOrNull(idx) ?: 0.0,
            waveDirectionDeg = hourly.waveDirection?.getOrNull(idx),
            currentVelocityMs = hourly.currentVelocity?.getOrNull(idx) ?: 0.0,
            currentDirectionDeg = hourly.currentDirection?.getOrNull(idx),
            windSpeedKt     = forecast?.windSpeedKt,
            windGustKt      = forecast?.windGustKt,
            windDirectionDeg = forecast?.windDirectionDeg,
            waterTemperatureC = hourly.waterTemperature?.getOrNull(idx),
            airTemperatureC = forecast?.airTemperatureC
        )
    }

    private fun fetchForecastConditions(lat: Double, lng: Double, currentHour: String): ForecastConditions? {
        // Wind is requested in knots here to match the Kt fields of ForecastConditions.
        val url = "https://api.open-meteo.com/v1/forecast" +
            "?latitude=$lat&longitude=$lng" +
            "&hourly=temperature_2m,wind_speed_10m,wind_gusts_10m,wind_direction_10m" +
            "&wind_speed_unit=kn&forecast_days=1"

        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "WelvaVo/1.0")
            .build()

        val body = runCatching {
            client.newCall(request).execute().use { it.body?.string() }
        }.getOrNull() ?: return null

        val response = runCatching { gson.fromJson(body, ForecastResponse::class.java) }.getOrNull()
            ?: return null
        val hourly = response.hourly ?: return null
        val times = hourly.time ?: return null
        val idx = times.indexOfFirst { it.startsWith(currentHour) }.takeIf { it >= 0 } ?: 0

        return ForecastConditions(
            airTemperatureC  = hourly.airTemperature?.getOrNull(idx),
            windSpeedKt      = hourly.windSpeedKt?.getOrNull(idx),
            windGustKt       = hourly.windGustKt?.getOrNull(idx),
            windDirectionDeg = hourly.windDirection?.getOrNull(idx)
        )
    }

    /**
     * Truncates the current UTC time to the hour, e.g. ending in T09, so that a prefix match hits
     * the hourly entry ending in T09:00.
     */
    private fun currentHourString(): String {
        val now = LocalDateTime.now(ZoneOffset.UTC)
        return now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH"))
    }
}
