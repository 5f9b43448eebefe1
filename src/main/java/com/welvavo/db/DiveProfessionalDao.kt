package com.welvavo.db

interface DiveProfessionalDao {
    fun getAllForUser(userId: String): List<DiveProfessionalEntity>

    fun insertAll(entities: List<DiveProfessionalEntity>)

    /**
     * Deletes every row for userId before inserting, so an empty list clears the user's dive
     * professionals.
     */
    fun replaceAll(userId: String, entities: List<DiveProfessionalEntity>) {
        deleteAllForUser(userId)
        insertAll(entities)
    }

    fun deleteAllForUser(userId: String)

    fun upsert(entity: DiveProfessionalEntity)

    fun softDelete(id: String, userId: String, deletedAt: String, updatedAt: String, syncState: String)
}
