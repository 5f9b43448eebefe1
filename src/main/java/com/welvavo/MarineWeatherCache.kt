package com.welvavo

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import kotlin.math.abs

/**
 * Local cache with a 30-min TTL for marine weather (wave height, current,
 * water temperature).
 *
 * An entry is only returned when it is fresh and was stored for coordinates
 * within [COORD_TOLERANCE] of the requested ones; otherwise the result is null.
 *
 * Storage shape is a single JSON blob via Gson.
 */
class MarineWeatherCache(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("divesync_marine_weather", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun get(lat: Double, lng: Double): MarineWeather? {
        // Schema gate: entries written under a different [SCHEMA_VERSION]
        // are treated as missing.
        if (prefs.getInt(KEY_SCHEMA, 0) != SCHEMA_VERSION) return null
        val ts = prefs.getLong(KEY_TS, 0L)
        val cachedLat = prefs.getFloat(KEY_LAT, Float.NaN).toDouble()
        val cachedLng = prefs.getFloat(KEY_LNG, Float.NaN).toDouble()
        val json = prefs.getString(KEY_JSON, null) ?: return null
        val age = System.currentTimeMillis() - ts
        if (age > TTL_MS) return null
        // Coordinates are stored as Float; that rounding is far below the 0.05 tolerance.
        if (abs(cachedLat - lat) > COORD_TOLERANCE || abs(cachedLng - lng) > COORD_TOLERANCE) return null
        // Unparseable JSON is reported as a miss rather than thrown.
        return try {
            gson.fromJson(json, MarineWeather::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Holds one entry only; storing a new location replaces the previous one.
     */
    fun put(lat: Double, lng: Double, weather: MarineWeather) {
        // One editor writes all keys together; apply() persists asynchronously.
        prefs.edit()
            .putString(KEY_JSON, gson.toJson(weather))
            .putFloat(KEY_LAT, lat.toFloat())
            .putFloat(KEY_LNG, lng.toFloat())
            .putLong(KEY_TS, System.currentTimeMillis())
            .putInt(KEY_SCHEMA, SCHEMA_VERSION)
            .apply()
    }

    companion object {
        private const val KEY_JSON = "weather_json"
        private const val KEY_LAT = "weather_lat"
        private const val KEY_LNG = "weather_lng"
        private const val KEY_TS = "weather_ts"
        private const val KEY_SCHEMA = "weather_schema"
        // Bump whenever the cached JSON's contract changes. Existing entries
        // with a different version are treated as missing.
        private const val SCHEMA_VERSION = 2

        /**
         * 30 × 60 × 1000 = 1,800,000 ms.
         */
        private const val TTL_MS = 30L * 60L * 1000L
        /**
         * In degrees, checked per axis; 0.05° of latitude is about 5.5 km.
         */
        private const val COORD_TOLERANCE = 0.05
    }
}
