/*
 * Stores in a private SharedPreferences file whether the disclaimer was acknowledged; reads return
 * false until markAcknowledged stores true.
 */
package com.welvavo

import android.content.Context

class DisclaimerPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("sentinel_disclaimer", Context.MODE_PRIVATE)

    fun isAcknowledged(): Boolean {
        return prefs.getBoolean(KEY_ACKNOWLEDGED, false)
    }

    fun markAcknowledged() {
        // apply writes to disk asynchronously, so this returns before the value is persisted.
        prefs.edit().putBoolean(KEY_ACKNOWLEDGED, true).apply()
    }

    companion object {
        private const val KEY_ACKNOWLEDGED = "disclaimer_acknowledged"
    }
}
