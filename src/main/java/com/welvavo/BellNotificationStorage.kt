/*
 * Keeps the bell notifications of the current user as one JSON array in shared preferences, read
 * whole and rewritten whole on every change. The key is rebuilt from the session on each access,
 * so it follows a user switch without a new instance.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson

class BellNotificationStorage(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Without a signed-in user, notifications are stored under the default scope.
     */
    private val userId: String
        get() = UserSession.currentUserId ?: "default"

    private val keyNotifications: String
        get() = UserScopedStorageMigration.scopedKey(KEY_NOTIFICATIONS_BASE, userId)

    fun getAll(): List<Notification> {
        val json = prefs.getString(keyNotifications, "[]") ?: "[]"
        return try {
            // Unreadable or null JSON gives an empty list, and the next upsert then replaces the
            // stored value.
            gson.fromJson(json, Array<Notification>::class.java)?.toList() ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun upsert(notification: Notification) {
        val existing = getAll().toMutableList()
        val index = existing.indexOfFirst { it.id == notification.id }
        // An existing id is replaced in place, keeping its position; a new id is appended at the
        // end.
        if (index >= 0) {
            existing[index] = notification
        } else {
            existing.add(notification)
        }
        prefs.edit().putString(keyNotifications, gson.toJson(existing)).apply()
    }

    fun dismiss(id: String) {
        val existing = getAll()
        val updated = existing.filterNot { it.id == id }
        // No id matched, so the write is skipped.
        if (updated.size == existing.size) return
        prefs.edit().putString(keyNotifications, gson.toJson(updated)).apply()
    }

    fun clearAll() {
        prefs.edit().putString(keyNotifications, "[]").apply()
    }

    companion object {
        private const val PREFS_NAME = "divesync_bell_notifications"
        private const val KEY_NOTIFICATIONS_BASE = "bell_notifications_v1"
    }
}
