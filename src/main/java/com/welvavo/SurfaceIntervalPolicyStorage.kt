/*
 * Stores the chosen surface interval policy by its enum name in private shared preferences. On the
 * first read with nothing stored, it picks a default based on whether any dives already exist. It
 * writes that default at once, so later reads return the same policy.
 */
package com.welvavo

import android.content.Context

class SurfaceIntervalPolicyStorage(private val context: Context) {
    private val prefs = context.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE)

    fun get(): SurfaceIntervalCalculator.SurfaceIntervalPolicy {
        // A stored name that matches no enum constant reads as STANDARD_MODEL_BASED. The bad value
        // stays in storage.
        prefs.getString(KEY, null)?.let { stored ->
            return runCatching { SurfaceIntervalCalculator.SurfaceIntervalPolicy.valueOf(stored) }
                .getOrDefault(SurfaceIntervalCalculator.SurfaceIntervalPolicy.STANDARD_MODEL_BASED)
        }
        val fallback = inferInitialDefault()
        prefs.edit().putString(KEY, fallback.name).apply()
        return fallback
    }

    fun set(policy: SurfaceIntervalCalculator.SurfaceIntervalPolicy) {
        prefs.edit().putString(KEY, policy.name).apply()
    }

    private fun inferInitialDefault(): SurfaceIntervalCalculator.SurfaceIntervalPolicy {
        // If loading dives throws, this counts as having no dives, so the default becomes
        // STANDARD_MODEL_BASED.
        val hasLegacyDives = runCatching { DiveRepository(context).loadAllDives().isNotEmpty() }.getOrDefault(false)
        return if (hasLegacyDives) {
            SurfaceIntervalCalculator.SurfaceIntervalPolicy.CONSERVATIVE_TABLE
        } else {
            SurfaceIntervalCalculator.SurfaceIntervalPolicy.STANDARD_MODEL_BASED
        }
    }

    companion object {
        private const val NAMESPACE = "surface_interval_policy"
        private const val KEY = "policy"
    }
}
