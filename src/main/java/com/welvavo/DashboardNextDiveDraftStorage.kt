/*
 * Saves and restores the next-dive draft in a private SharedPreferences file, with every key
 * scoped to the current user. load builds a draft from the stored strings, and persist writes them
 * back in the same ISO format the draft parses.
 */
package com.welvavo

import android.content.Context

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class DashboardNextDiveDraftStorage(
    private val context: Context
) {
    fun load(): DashboardNextDiveDraft {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Missing location and site values read as empty strings, while a missing trip or time
        // stays null.
        return DashboardNextDiveDraft(
            location = prefs.getString(scopedKey(KEY_LOCATION_BASE), "").orEmpty(),
            siteName = prefs.getString(scopedKey(KEY_SITE_BASE), "").orEmpty(),
            tripId = prefs.getString(scopedKey(KEY_TRIP_BASE), null),
            manualDiveDateTimeIso = prefs.getString(scopedKey(KEY_TIME_BASE), null)
        )
    }

    fun persist(
        location: String,
        siteName: String,
        tripId: String?,
        manualDiveDateTime: LocalDateTime?
    ) {
        // putString with null removes the key, so a cleared trip or time reads back as null; apply
        // commits asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(scopedKey(KEY_LOCATION_BASE), location)
            .putString(scopedKey(KEY_SITE_BASE), siteName)
            .putString(scopedKey(KEY_TRIP_BASE), tripId)
            .putString(
                scopedKey(KEY_TIME_BASE),
                manualDiveDateTime?.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            )
            .apply()
    }

    /**
     * Users without a session share the "default" scope; the id is read on each call, so a session
     * change switches keys.
     */
    private fun scopedKey(base: String): String =
        UserScopedStorageMigration.scopedKey(base, UserSession.currentUserId ?: "default")

    private companion object {
        private const val PREFS_NAME = "divesync_dashboard_next_dive"
        private const val KEY_LOCATION_BASE = "dashboard_next_dive_location"
        private const val KEY_SITE_BASE = "dashboard_next_dive_site"
        private const val KEY_TRIP_BASE = "dashboard_next_dive_trip_id"
        private const val KEY_TIME_BASE = "dashboard_next_dive_time_iso"
    }
}
