package com.welvavo.db

interface SyncedDiveSiteDao {

    fun getAllForUser(userId: String): List<SyncedDiveSiteEntity>

    fun insertAll(entities: List<SyncedDiveSiteEntity>)

    fun deleteAllForUser(userId: String)

    fun upsert(entity: SyncedDiveSiteEntity)

    /** Marks a dive site as deleted and records the new sync state. */
    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)

    /**
     * Deletes first, so afterwards the user has exactly the given rows; an empty list leaves none.
     */
    fun replaceAll(userId: String, entities: List<SyncedDiveSiteEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }
}
