/*
 * Keeps post-dive interviews per user in the database, using the user id "default" when no session
 * user is set. Every public read or write first runs a one-time import of that user's legacy
 * SharedPreferences JSON, then goes through the DAO. Reads hide soft-deleted rows. Saves set
 * timestamps, mark rows DIRTY for sync and assign interview numbers. Deletes keep the row but set
 * deletedAt and a DELETED state.
 */
package com.welvavo

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvavo.db.DiveSyncDb
import com.welvavo.db.toDomain
import com.welvavo.db.toEntity

class PostDiveInterviewStorage(private val context: Context) {

    private val db get() = DiveSyncDb.get(context)
    private val dao get() = db.postDiveInterviewDao()
    /**
     * Read on every access, so a session change switches which rows and which migration key are
     * used.
     */
    private val userId: String get() = UserSession.currentUserId ?: "default"

    // One-time move of interviews from the old SharedPreferences store into the database.
    private fun importLegacyIfNeeded() {
        // The migration flag is keyed by entity name and user, matching the per-user prefs file.
        val migrationKey = "$ENTITY_NAME:$userId"
        if (db.isMigrated(migrationKey)) return
        val prefs = context.getSharedPreferences("divesync_interviews_$userId", Context.MODE_PRIVATE)
        val gson = Gson()
        prefs.getString(LEGACY_KEY, null)?.let { json ->
            val list: List<PostDiveInterview> = runCatching {
                gson.fromJson<List<PostDiveInterview>>(json, object : TypeToken<List<PostDiveInterview>>() {}.type)
            }.getOrNull() ?: emptyList()
            // Imports only when the database has no rows for this user, so existing rows are never
            // overwritten; unparseable JSON becomes an empty list and imports nothing.
            if (list.isNotEmpty() && dao.getAllForUser(userId).isEmpty()) dao.replaceAll(userId, list.map { it.toEntity(userId) })
        }
        // Set even when nothing was imported, so the prefs file is not read again.
        db.markMigrated(migrationKey)
    }

    fun getAll(): List<PostDiveInterview> =
        getAllIncludingDeleted().filter { it.deletedAt == null }

    fun getAllIncludingDeleted(): List<PostDiveInterview> {
        importLegacyIfNeeded()
        return dao.getAllForUser(userId).map { it.toDomain() }
    }

    fun getForDive(diveId: String): PostDiveInterview? =
        getAll().find { it.diveId == diveId }

    /**
     * Replaces the user's whole set as given, without touching timestamps or sync state.
     */
    fun saveAll(list: List<PostDiveInterview>) {
        importLegacyIfNeeded()
        dao.replaceAll(userId, list.map { it.toEntity(userId) })
    }

    fun save(interview: PostDiveInterview) {
        importLegacyIfNeeded()
        // Soft-deleted rows are included, so saving for a deleted dive keeps its stored number and
        // creation time.
        val existing = getAllIncludingDeleted().toMutableList()
        val idx = existing.indexOfFirst { it.diveId == interview.diveId }
        val now = nowUtcIso()
        val updated = if (idx >= 0) {
            val stored = existing[idx]
            interview.copy(
                interviewNumber = if (interview.interviewNumber > 0) interview.interviewNumber else stored.interviewNumber,
                createdAt = interview.createdAt.ifEmpty { stored.createdAt },
                updatedAt = now,
                syncState = SyncState.DIRTY,
            )
        } else {
            // New interviews get the next number after the highest stored one unless one is already set.
            val nextNumber = existing.maxOfOrNull { it.interviewNumber }?.plus(1) ?: 1
            val number = if (interview.interviewNumber > 0) interview.interviewNumber else nextNumber
            interview.copy(
                interviewNumber = number,
                createdAt = interview.createdAt.ifEmpty { now },
                updatedAt = now,
                syncState = SyncState.DIRTY,
            )
        }
        dao.upsert(updated.toEntity(userId))
    }

    fun delete(diveId: String) {
        importLegacyIfNeeded()
        val now = nowUtcIso()
        dao.softDeleteByDiveId(
            diveId = diveId,
            userId = userId,
            deletedAt = now,
            updatedAt = now,
            syncState = "DELETED",
        )
    }

    companion object {
        private const val ENTITY_NAME = "PostDiveInterview"
        private const val LEGACY_KEY = "interviews"
    }
}
