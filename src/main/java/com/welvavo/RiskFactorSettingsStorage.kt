package com.welvavo

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * Per-user risk factor settings storage.
 * Uses "default" as the user id when there is no session.
 */
class RiskFactorSettingsStorage(context: Context) {

    private val prefs: SharedPreferences = com.welvavo.SecurePrefs.get(context, "dssg_settings")
    private val gson = Gson()

    // Per-user keys
    private val KEY_JSON_LEGACY = "dssg_settings_json"
    /**
     * Same string as KEY_JSON_LEGACY; the per-user key differs only through the scoping in
     * getKeyJson, while legacy data sits under the unscoped name.
     */
    private val KEY_JSON_BASE = "dssg_settings_json"
    private val NAMESPACE = "dssg_settings"

    /**
     * Get current UID, or "default" if there is no session.
     */
    private fun getUserId(): String = UserSession.currentUserId ?: "default"

    /**
     * Get per-user key json.
     */
    private fun getKeyJson(): String =
        UserScopedStorageMigration.scopedKey(KEY_JSON_BASE, getUserId())

    private fun migrateLegacyIfNeeded() {
        val uid = getUserId()
        UserScopedStorageMigration.migrateLegacyString(prefs, NAMESPACE, KEY_JSON_LEGACY, getKeyJson(), uid)
        UserScopedStorageMigration.logScopeOnce(prefs, NAMESPACE, uid, getKeyJson(), "RiskFactorSettings")
    }

    fun get(): RiskFactorSettings {
        // The user id is looked up on every call, so a session change switches to that user's key.
        migrateLegacyIfNeeded()
        // Try new per-user format first
        val json = prefs.getString(getKeyJson(), null)
        if (json != null) {
            return try {
                // Gson yields null for empty input, and a parse error throws; both fall back to
                // DEFAULT without rewriting the stored value.
                gson.fromJson(json, RiskFactorSettings::class.java) ?: RiskFactorSettings.DEFAULT
            } catch (e: Exception) {
                RiskFactorSettings.DEFAULT
            }
        }
        // Backward compatibility: read from old individual keys,
        // only if the current user may use and claim the legacy data.
        if (!UserScopedStorageMigration.canUseLegacyData(prefs, NAMESPACE, getUserId())) {
            return RiskFactorSettings.DEFAULT
        }
        // Individual legacy keys are read only after canUseLegacyData allows this user and the
        // user has claimed them.
        UserScopedStorageMigration.claimLegacyOwnership(prefs, NAMESPACE, getUserId())
        val settings = RiskFactorSettings(
            age40 = prefs.getFloat("age40", 0.01f).toDouble(),
            age50 = prefs.getFloat("age50", 0.03f).toDouble(),
            bmi28 = prefs.getFloat("bmi28", 0.02f).toDouble(),
            bmi30 = prefs.getFloat("bmi30", 0.04f).toDouble(),
            sexFemale = prefs.getFloat("sexFemale", 0.05f).toDouble(),
            fitnessSedentary = prefs.getFloat("fitnessSedentary", 0.05f).toDouble(),
            fitnessAthlete = prefs.getFloat("fitnessAthlete", -0.03f).toDouble(),
            workloadModerate = prefs.getFloat("workloadModerate", 0.05f).toDouble(),
            workloadHeavy = prefs.getFloat("workloadHeavy", 0.15f).toDouble(),
            thermalChilled = prefs.getFloat("thermalChilled", 0.05f).toDouble(),
            thermalCold = prefs.getFloat("thermalCold", 0.08f).toDouble(),
            smokingYes = prefs.getFloat("smokingYes", 0.07f).toDouble(),
            pfoNotSure = prefs.getFloat("pfoNotSure", 0.05f).toDouble(),
            pfoYes = prefs.getFloat("pfoYes", 0.12f).toDouble(),
            dcsHistoryYes = prefs.getFloat("dcsHistoryYes", 0.10f).toDouble(),
            hydrationBehindMild = prefs.getFloat("hydrationBehindMild", 0.03f).toDouble(),
            hydrationBehindModerate = prefs.getFloat("hydrationBehindModerate", 0.06f).toDouble(),
            hydrationBehindSevere = prefs.getFloat("hydrationBehindSevere", 0.10f).toDouble(),
            alcoholLow = prefs.getFloat("alcoholLow", 0.04f).toDouble(),
            alcoholHigh = prefs.getFloat("alcoholHigh", 0.08f).toDouble(),
            updatedAt = prefs.getString("updatedAt", "") ?: "",
            syncVersion = prefs.getLong("syncVersion", 0L)
        )
        // Migrate to new per-user format
        prefs.edit().putString(getKeyJson(), gson.toJson(settings)).apply()
        UserScopedStorageMigration.markMigrated(prefs, NAMESPACE, getUserId())
        return settings
    }

    /**
     * Save with updatedAt set to now and the sync state marked dirty.
     * syncVersion is left as given.
     */
    fun save(settings: RiskFactorSettings) {
        // syncVersion is kept from the input; only updatedAt and syncState change.
        val updatedSettings = settings.copy(
            updatedAt = nowUtcIso(),
            syncState = SyncState.DIRTY
        )

        UserScopedStorageMigration.markMigrated(prefs, NAMESPACE, getUserId())

        prefs.edit().putString(getKeyJson(), gson.toJson(updatedSettings)).apply()
    }

    /**
     * Save as-is, without changing any metadata.
     */
    fun saveRaw(settings: RiskFactorSettings) {
        UserScopedStorageMigration.markMigrated(prefs, NAMESPACE, getUserId())
        prefs.edit().putString(getKeyJson(), gson.toJson(settings)).apply()
    }

    fun reset() {
        // Going through save gives the defaults a fresh updatedAt and DIRTY state.
        save(RiskFactorSettings.DEFAULT)
    }

    /**
     * Remove only the per-user settings key; legacy data is left untouched.
     */
    fun clear() {
        // With the per-user key gone, the next get may read and claim the legacy keys again if
        // canUseLegacyData still allows it.
        prefs.edit().remove(getKeyJson()).apply()
    }
}
