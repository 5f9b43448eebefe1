/*
 * Holds install-wide and per-user sync settings in one store from SecurePrefs: base URL, auto-sync
 * flag, install ID, and for each user a last sync version, reset token and last sync time, keyed
 * with the user ID as a suffix. init creates one process-wide instance, read back through
 * instance. SyncMigration uses that instance to clear legacy dirty keys and reset the sync
 * version.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Sync-related preferences: base URL, sync version per user,
 * sync reset token.
 */
class SyncPreferences(context: Context) {

    companion object {
        private const val DEFAULT_BASE_URL = "https://api.divelog.example"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_AUTO_SYNC_ENABLED = "auto_sync_enabled"
        private const val KEY_DEVICE_ID = "device_id"

        // Entity names used in the legacy dirty tracking keys
        const val ENTITY_DIVES = "dives"
        const val ENTITY_TRIPS = "trips"
        const val ENTITY_EQUIPMENT = "equipment"
        const val ENTITY_CYLINDERS = "cylinders"
        const val ENTITY_BUDDIES = "buddies"
        const val ENTITY_INTERVIEWS = "interviews"
        const val ENTITY_DIVER_PROFILE = "diverProfile"
        const val ENTITY_RISK_SETTINGS = "dssgSettings"

        private const val SINGLETON_KEY = "__singleton__"

        private var _instance: SyncPreferences? = null

        /**
         * Only the first call creates the instance and later calls are ignored. The application
         * context is kept so the instance holds no shorter-lived one.
         */
        fun init(context: Context) {
            if (_instance == null) {
                _instance = SyncPreferences(context.applicationContext)
            }
        }

        /**
         * Null until init has run, so every caller must handle null.
         */
        val instance: SyncPreferences?
            get() = _instance
    }

    private val prefs: SharedPreferences = SecurePrefs.get(context, "divesync_sync")

    /**
     * Trailing slashes are stripped on write, so a value ending "/v1//" is stored ending "/v1". An
     * unset value reads as the default.
     */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) ?: DEFAULT_BASE_URL
        set(value) = prefs.edit().putString(KEY_BASE_URL, value.trimEnd('/')).apply()

    var autoSyncEnabled: Boolean
        get() = prefs.getBoolean(KEY_AUTO_SYNC_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_SYNC_ENABLED, value).apply()

    /**
     * This install's id, sent with a login; made on first use and kept in these preferences.
     */
    fun getDeviceId(): String =
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            // The first call creates and stores a random UUID, and later calls read that value
            // back.
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }

    // ── Per-user sync version ───────────────────────────────────────

    fun lastSyncVersion(userId: String): Long =
        prefs.getLong("sync_version_$userId", 0L)

    /**
     * A user with no stored value reads 0, the same value SyncMigration writes to force a full
     * re-push.
     */
    fun setLastSyncVersion(userId: String, version: Long) =
        prefs.edit().putLong("sync_version_$userId", version).apply()

    // ── Sync reset token ────────────────────────────────────────────

    fun syncResetToken(userId: String): String? =
        prefs.getString("sync_reset_token_$userId", null)

    fun setSyncResetToken(userId: String, token: String) =
        prefs.edit().putString("sync_reset_token_$userId", token).apply()

    // ── Last sync time ──────────────────────────────────────────────

    fun lastSyncTime(userId: String): String? =
        prefs.getString("sync_time_$userId", null)

    fun setLastSyncTime(userId: String, time: String) =
        prefs.edit().putString("sync_time_$userId", time).apply()

    // ── Legacy dirty tracking cleanup ───────────────────────────────

    /**
     * Remove all legacy dirty tracking keys for a user.
     * Called during migration.
     */
    fun clearAllLegacyDirty(userId: String) {
        // Removes "dirty_<entity>_<userId>" for all eight entity names plus the initial-push flag,
        // all through one editor and applied together.
        val editor = prefs.edit()
        listOf(
            ENTITY_DIVES, ENTITY_TRIPS, ENTITY_EQUIPMENT, ENTITY_CYLINDERS,
            ENTITY_BUDDIES, ENTITY_INTERVIEWS, ENTITY_DIVER_PROFILE,
            ENTITY_RISK_SETTINGS,
        ).forEach { suffix ->
            editor.remove("dirty_${suffix}_$userId")
        }
        editor.remove("initial_push_done_$userId")
        editor.apply()
    }
}
