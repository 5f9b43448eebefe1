/*
 * Keeps each user's access token, refresh token and connected email in preferences from
 * SecurePrefs. Keys are a prefix plus the user id, so entries for different users never collide.
 * store writes all three values, the update methods overwrite the access token and optionally the
 * refresh token, and clear removes all three; every write goes through Editor.apply.
 */
package com.welvavo

import android.content.Context
import android.content.SharedPreferences

class AuthTokenStorage(context: Context) {
    private val prefs = SecurePrefs.get(context, "divesync_auth_tokens")

    fun getAccessToken(userId: String): String? = prefs.getString("access_$userId", null)

    fun getRefreshToken(userId: String): String? = prefs.getString("refresh_$userId", null)

    fun getConnectedEmail(userId: String): String? = prefs.getString("email_$userId", null)

    fun store(userId: String, accessToken: String, refreshToken: String, email: String) {
        prefs.edit()
            .putString("access_$userId", accessToken)
            .putString("refresh_$userId", refreshToken)
            .putString("email_$userId", email)
            .apply()
    }

    fun updateAccessToken(userId: String, accessToken: String) {
        prefs.edit().putString("access_$userId", accessToken).apply()
    }

    fun updateRefreshSession(userId: String, accessToken: String, refreshToken: String?) {
        prefs.edit()
            .putString("access_$userId", accessToken)
            .apply {
                if (!refreshToken.isNullOrBlank()) {
                    putString("refresh_$userId", refreshToken)
                }
            }
            .apply()
    }

    fun clear(userId: String) {
        prefs.edit()
            .remove("access_$userId")
            .remove("refresh_$userId")
            .remove("email_$userId")
            .apply()
    }

    /**
     * Only checks that an access token is stored, not whether it is still valid.
     */
    fun isAuthenticated(userId: String): Boolean = getAccessToken(userId) != null
}
