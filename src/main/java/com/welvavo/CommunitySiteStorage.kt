/*
 * Persists community dive site suggestions as one Gson-serialized JSON list under a single
 * SharedPreferences key, so callers read and replace the whole list at once rather than editing
 * single entries.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores community site suggestions locally as a JSON list in SharedPreferences.
 */
class CommunitySiteStorage(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("divesync_community_sites", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val KEY = "community_sites"

    fun getAll(): List<DiveSiteSuggestionDto> {
        // A missing key falls back to "[]", so an empty store yields an empty list.
        val json = prefs.getString(KEY, "[]") ?: "[]"
        val type = object : TypeToken<List<DiveSiteSuggestionDto>>() {}.type
        // Stored text that Gson cannot parse returns an empty list instead of throwing.
        return try {
            gson.fromJson(json, type)
        } catch (_: Throwable) {
            emptyList()
        }
    }

    fun saveAll(sites: List<DiveSiteSuggestionDto>) {
        // Overwrites the whole stored list; apply() commits asynchronously without blocking the
        // caller.
        prefs.edit().putString(KEY, gson.toJson(sites)).apply()
    }

    fun clear() {
        prefs.edit().remove(KEY).apply()
    }
}
