package com.welvavo.db

interface DiveCenterDao {
    fun getAllForUser(userId: String): List<DiveCenterEntity>

    fun insertAll(entities: List<DiveCenterEntity>)

    /**
     * Deletes all of the user's rows before inserting, so an empty list leaves no dive centers.
     */
    fun replaceAll(userId: String, entities: List<DiveCenterEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    fun deleteAllForUser(userId: String)

    fun upsert(entity: DiveCenterEntity)

    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)
}
