/*
 * Room access to the briefing_days table, scoped per user: reads return the active day, archived
 * days or all days, writes insert or overwrite rows, and deletion is either a soft mark or a full
 * per-user wipe.
 */
package com.welvavo.db

@androidx.room.Dao
interface BriefingDayDao {
    /**
     * Returns null when the user has no active row; if several match, LIMIT 1 returns one of them.
     */
    @androidx.room.Query("SELECT * FROM briefing_days WHERE userId = :userId AND status = 'active' LIMIT 1")
    fun getActiveForUser(userId: String): BriefingDayEntity?

    @androidx.room.Query("SELECT * FROM briefing_days WHERE userId = :userId AND status != 'active' AND deletedAt IS NULL ORDER BY startedAt DESC")
    fun getArchivedForUser(userId: String): List<BriefingDayEntity>

    /**
     * Rows with a deletedAt value stay in the table but are hidden here and in getArchivedForUser.
     */
    @androidx.room.Query("SELECT * FROM briefing_days WHERE userId = :userId AND deletedAt IS NULL ORDER BY startedAt DESC")
    fun getAllForUser(userId: String): List<BriefingDayEntity>

    /**
     * Strategy 1 is Room's REPLACE, so a row whose id already exists is overwritten, not rejected.
     */
    @androidx.room.Insert(onConflict = 1)
    fun insertAll(entities: List<BriefingDayEntity>): kotlin.Unit

    @androidx.room.Insert(onConflict = 1)
    fun upsert(entity: BriefingDayEntity): kotlin.Unit

    @androidx.room.Query("DELETE FROM briefing_days WHERE userId = :userId")
    fun deleteAllForUser(userId: String): kotlin.Unit

    /**
     * Runs as one transaction, so readers never see the user's table empty between the delete and
     * the insert.
     */
    @androidx.room.Transaction
    fun replaceAll(userId: String, entities: List<BriefingDayEntity>) {
        // Deleting first removes rows, soft-deleted ones included, whose ids are missing from the
        // new list.
        deleteAllForUser(userId)
        insertAll(entities)
    }

    /**
     * Matching userId as well as id means another user's row with the same id is left unchanged.
     */
    @androidx.room.Query("UPDATE briefing_days SET deletedAt = :deletedAt, updatedAt = :updatedAt, syncState = :syncState WHERE id = :id AND userId = :userId")
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String): kotlin.Unit
}
