/*
 * Moves one pre-account preference value into a per-user key so that only one user per namespace
 * takes over the old data. Each namespace records an owner id on first use and each user gets a
 * migrated flag; the owner is only written when none is stored, so later users are flagged without
 * a copy. Callers build the per-user key with scopedKey, then call migrateLegacyString or
 * migrateLegacyInt, which return early once the scoped key exists or the user is flagged.
 */
package com.welvavo

import android.content.SharedPreferences

object UserScopedStorageMigration {
    private const val OWNER_PREFIX = "legacy_owner_"
    private const val MIGRATED_PREFIX = "legacy_migrated_"
    /**
     * Remembers which scopes were already logged for the life of the process; access is
     * synchronized on the set itself.
     */
    private val loggedScopes = mutableSetOf<String>()

    /**
     * For example scopedKey("units", "u1") gives "units_u1".
     */
    fun scopedKey(baseKey: String, userId: String): String = "${baseKey}_$userId"

    fun migrateLegacyString(
        prefs: SharedPreferences,
        namespace: String,
        legacyKey: String,
        scopedKey: String,
        userId: String
    ) {
        // An existing scoped value always wins, and the flag is set so later calls exit at once.
        if (prefs.contains(scopedKey)) {
            markMigrated(prefs, namespace, userId)
            return
        }
        if (isMigrated(prefs, namespace, userId)) return

        val legacyValue = prefs.getString(legacyKey, null)
        // With no legacy value there is nothing to copy, so the user is marked as done.
        if (legacyValue == null) {
            markMigrated(prefs, namespace, userId)
            return
        }

        if (canUseLegacyData(prefs, namespace, userId)) {
            // Owner, copied value and flag go through one editor so they are applied together.
            prefs.edit()
                .putString(ownerKey(namespace), userId)
                .putString(scopedKey, legacyValue)
                .putBoolean(migratedKey(namespace, userId), true)
                .apply()
        } else {
            // Another user already owns the legacy data, so this user is only flagged and the
            // scoped key stays absent.
            markMigrated(prefs, namespace, userId)
        }
    }

    fun migrateLegacyInt(
        prefs: SharedPreferences,
        namespace: String,
        legacyKey: String,
        scopedKey: String,
        defaultValue: Int,
        userId: String
    ) {
        if (prefs.contains(scopedKey)) {
            markMigrated(prefs, namespace, userId)
            return
        }
        if (isMigrated(prefs, namespace, userId)) return

        // contains is used because an int read cannot signal absence; it returns defaultValue
        // instead.
        if (!prefs.contains(legacyKey)) {
            markMigrated(prefs, namespace, userId)
            return
        }

        if (canUseLegacyData(prefs, namespace, userId)) {
            val legacyValue = prefs.getInt(legacyKey, defaultValue)
            prefs.edit()
                .putString(ownerKey(namespace), userId)
                .putInt(scopedKey, legacyValue)
                .putBoolean(migratedKey(namespace, userId), true)
                .apply()
        } else {
            markMigrated(prefs, namespace, userId)
        }
    }

    fun canUseLegacyData(prefs: SharedPreferences, namespace: String, userId: String): Boolean {
        val legacyOwner = prefs.getString(ownerKey(namespace), null)
        // An unclaimed namespace is open to anyone; once claimed, only the owner qualifies.
        return legacyOwner == null || legacyOwner == userId
    }

    fun claimLegacyOwnership(prefs: SharedPreferences, namespace: String, userId: String) {
        // The first caller wins and an existing owner is never replaced.
        if (prefs.getString(ownerKey(namespace), null) == null) {
            prefs.edit().putString(ownerKey(namespace), userId).apply()
        }
    }

    fun markMigrated(prefs: SharedPreferences, namespace: String, userId: String) {
        prefs.edit().putBoolean(migratedKey(namespace, userId), true).apply()
    }

    fun logScopeOnce(prefs: SharedPreferences, namespace: String, userId: String, scopedKey: String, tag: String) {
        val logKey = "$namespace|$userId|$scopedKey"
        synchronized(loggedScopes) {
            // add returns false for a key already seen, so each namespace, user and key triple is
            // logged once per process; the preference reads happen outside the lock.
            if (!loggedScopes.add(logKey)) return
        }
        val owner = prefs.getString(ownerKey(namespace), null) ?: "none"
        val migrated = prefs.getBoolean(migratedKey(namespace, userId), false)
        SyncLogger.i(tag, "storage_scope namespace=$namespace user=$userId key=$scopedKey owner=$owner migrated=$migrated")
    }

    private fun ownerKey(namespace: String) = OWNER_PREFIX + namespace

    /**
     * For example namespace "dives" and user "u1" give "legacy_migrated_dives_u1"; the owner key
     * has no user part, so there is one owner per namespace.
     */
    private fun migratedKey(namespace: String, userId: String) = MIGRATED_PREFIX + namespace + "_" + userId

    private fun isMigrated(prefs: SharedPreferences, namespace: String, userId: String): Boolean =
        prefs.getBoolean(migratedKey(namespace, userId), false)
}
