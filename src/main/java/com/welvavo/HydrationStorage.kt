/*
 * Keeps one hydration record per day as a JSON array in secure preferences, under a key scoped to
 * the current user or to "default". Every read goes through getAll, which first runs the
 * legacy-key migration, then parses and normalises the stored records. Every write goes through
 * saveAll, which compacts the list, marks the migration done, stores it and asks the widget to
 * refresh. The mutators read the whole list, replace or add the record for one date, and save the
 * full list back.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import java.time.LocalDate

class HydrationStorage(private val context: Context) {
    private val prefs = SecurePrefs.get(context, "divesync_hydration")
    private val gson = Gson()
    private val KEY_RECORDS_LEGACY = "hydration_records"
    private val KEY_RECORDS_BASE = "hydration_records"
    /**
     * Limits storage to 90 records. Sorting is by string, so for yyyy-MM-dd dates the newest days
     * are the ones kept.
     */
    private val MAX_DAYS = 90

    /**
     * The user is looked up on every call, so a change of session changes the key used by the next
     * read or write.
     */
    private fun getUserId(): String = UserSession.currentUserId ?: "default"
    private fun getKeyRecords(): String = UserScopedStorageMigration.scopedKey(KEY_RECORDS_BASE, getUserId())

    private fun migrateLegacyIfNeeded() {
        UserScopedStorageMigration.migrateLegacyString(prefs, KEY_RECORDS_BASE, KEY_RECORDS_LEGACY, getKeyRecords(), getUserId())
        UserScopedStorageMigration.logScopeOnce(prefs, KEY_RECORDS_BASE, getUserId(), getKeyRecords(), "HydrationStorage")
    }

    fun getToday(): DailyHydrationRecord {
        return getForDate(LocalDate.now().toString())
    }

    fun getForDate(date: String): DailyHydrationRecord {
        // A blank date means today, so the lookup and the returned record use the same normalised
        // date.
        val normalizedDate = date.ifBlank { LocalDate.now().toString() }
        // If no record exists, a fresh one is returned but not stored until something is written.
        return getAll().firstOrNull { it.date == normalizedDate }
            ?: DailyHydrationRecord(normalizedDate)
    }

    fun getConsumedMlForDate(date: String = LocalDate.now().toString()): Double {
        return getForDate(date).consumedMl
    }

    fun setGlasses(glasses: Int, date: String = LocalDate.now().toString()): DailyHydrationRecord {
        val normalizedDate = date.ifBlank { LocalDate.now().toString() }
        // Negative counts are stored as zero.
        val sanitizedGlasses = glasses.coerceAtLeast(0)
        val record = DailyHydrationRecord(normalizedDate, sanitizedGlasses, nowUtcIso())
        val records = getAll().toMutableList()
        val existingIndex = records.indexOfFirst { it.date == record.date }
        if (existingIndex >= 0) {
            records[existingIndex] = record
        } else {
            records.add(record)
        }
        saveAll(records)
        return record
    }

    fun incrementGlass(date: String = LocalDate.now().toString()): DailyHydrationRecord {
        val current = getForDate(date)
        // Example: 3 glasses stored becomes 4. A missing record counts as 0, so it becomes 1.
        return setGlasses(current.glasses + 1, date)
    }

    fun decrementGlass(date: String = LocalDate.now().toString()): DailyHydrationRecord {
        val current = getForDate(date)
        // Zero stays zero, and the record is still rewritten with a new timestamp.
        return setGlasses((current.glasses - 1).coerceAtLeast(0), date)
    }

    fun clearDate(date: String = LocalDate.now().toString()) {
        // Saving the remaining records also compacts them and refreshes the widget.
        val records = getAll().filterNot { it.date == date }
        saveAll(records)
    }

    fun clearAll() {
        // Removes only the current user's scoped key.
        prefs.edit().remove(getKeyRecords()).apply()
        WelvaVoWidgetProvider.requestRefresh(context)
    }

    fun getAll(): List<DailyHydrationRecord> {
        migrateLegacyIfNeeded()
        val json = prefs.getString(getKeyRecords(), "[]") ?: "[]"
        // Unparseable JSON or a null result gives an empty list, so a corrupted store reads as no
        // records.
        return runCatching {
            gson.fromJson(json, Array<DailyHydrationRecord>::class.java)?.toList().orEmpty()
        }.getOrDefault(emptyList())
            .filter { it.date.isNotBlank() }
            .map { record -> record.copy(glasses = record.glasses.coerceAtLeast(0)) }
            .distinctBy { it.date }
            .sortedByDescending { it.date }
    }

    private fun saveAll(records: List<DailyHydrationRecord>) {
        val compacted = records
            .filter { it.date.isNotBlank() }
            .distinctBy { it.date }
            .sortedByDescending { it.date }
            .take(MAX_DAYS)
        // The migration is marked done before writing, so a later read does not copy legacy data
        // over the new list.
        UserScopedStorageMigration.markMigrated(prefs, KEY_RECORDS_BASE, getUserId())
        prefs.edit().putString(getKeyRecords(), gson.toJson(compacted)).apply()
        WelvaVoWidgetProvider.requestRefresh(context)
    }
}
