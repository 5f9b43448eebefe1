/*
 * Keeps a newest-first list of recorded coordinates as one JSON string in private shared
 * preferences, reading and rewriting the whole list on every change. getAll is the only read path:
 * it parses the JSON, treats unreadable data as empty, drops entries that fail
 * CoordinateValidation and writes the pruned list back. The seven-day and per-day views filter its
 * result.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.comparisons.reverseOrder

class CoordinateStorage(private val context: Context) {
    private val prefs = context.getSharedPreferences("divesync_coords", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val MAX_RECORDS = 100
    private val PREF_KEY = "recorded_coordinates"

    fun saveCoordinate(coord: RecordedCoordinate) {
        // Invalid coordinates are dropped without any error or signal to the caller.
        if (!CoordinateValidation.isValid(coord.latitude, coord.longitude)) return
        val list = getAll().toMutableList()
        list.add(0, coord) // newest first
        // Cap at MAX_RECORDS by dropping the oldest entry
        if (list.size > MAX_RECORDS) {
            list.removeLast()
        }
        prefs.edit().putString(PREF_KEY, gson.toJson(list)).apply()
    }

    fun getAll(): List<RecordedCoordinate> {
        val json = prefs.getString(PREF_KEY, "[]") ?: "[]"
        val type = object : TypeToken<List<RecordedCoordinate>>() {}.type
        // Malformed JSON, or JSON that parses to null, gives an empty list instead of an
        // exception.
        val list = try { gson.fromJson<List<RecordedCoordinate>>(json, type) ?: emptyList<RecordedCoordinate>() } catch (e: Exception) { emptyList<RecordedCoordinate>() }
        // Purge corrupted/invalid coordinates (out of range, NaN, Infinite)
        val cleaned = list.filter { CoordinateValidation.isValid(it.latitude, it.longitude) }
        if (cleaned.size != list.size) {
            prefs.edit().putString(PREF_KEY, gson.toJson(cleaned)).apply()
        }
        return cleaned
    }

    fun getLast7Days(): List<RecordedCoordinate> {
        // The cutoff is 604,800,000 ms before now, and an entry stamped exactly at the cutoff is
        // kept.
        val cutoff = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
        return getAll().filter { it.recordedAt >= cutoff }
    }

    fun getGroupedByDay(): Map<LocalDate, List<RecordedCoordinate>> {
        val zoneId = ZoneId.systemDefault()
        return getLast7Days()
            .groupBy {
                // Dates come from the device's default time zone, so the same timestamp can land
                // on a different day elsewhere.
                Instant.ofEpochMilli(it.recordedAt).atZone(zoneId).toLocalDate()
            }
            .toSortedMap(reverseOrder())
    }

    fun deleteCoordinate(id: String) {
        val remaining = getAll().filter { it.id != id }
        // Deleting an id that is not present still rewrites the list unchanged.
        prefs.edit().putString(PREF_KEY, gson.toJson(remaining)).apply()
    }

    fun clear() {
        prefs.edit().remove(PREF_KEY).apply()
    }
}
