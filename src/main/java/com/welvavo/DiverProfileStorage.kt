/*
 * Keeps one DiverProfile per user as JSON in SecurePrefs; get parses it, while save, saveRaw and
 * clear write or remove it under the same key.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson

class DiverProfileStorage(private val context: Context) {

    private val prefs = SecurePrefs.get(context, "divesync_diver_profile")
    private val gson = Gson()

    /**
     * The key is rebuilt on each call, so changing UserSession.currentUserId switches profiles;
     * with no user the key is profile_default.
     */
    private fun getKey() = "profile_${UserSession.currentUserId ?: "default"}"

    fun get(): DiverProfile {
        val json = prefs.getString(getKey(), null) ?: return DiverProfile()
        return try {
            // A missing entry, a JSON null or a parse error all yield an empty DiverProfile.
            gson.fromJson(json, DiverProfile::class.java) ?: DiverProfile()
        } catch (e: Exception) {
            DiverProfile()
        }
    }

    // Stamps updatedAt and marks the profile DIRTY before storing it.
    fun save(profile: DiverProfile) {
        val updated = profile.copy(
            updatedAt = nowUtcIso(),
            syncState = SyncState.DIRTY
        )
        prefs.edit().putString(getKey(), gson.toJson(updated)).apply()
    }

    // Stores the profile as given, without touching its sync fields.
    fun saveRaw(profile: DiverProfile) {
        prefs.edit().putString(getKey(), gson.toJson(profile)).apply()
    }

    fun clear() = prefs.edit().remove(getKey()).apply()
}
