package com.welvavo.db

/**
 * Rows of type T that a caller reads in full and writes back in batches.
 */
interface SyncableStorage<T> {
    /** All rows, **including** soft-deleted ones. */
    fun getAllIncludingDeleted(): List<T>

    /** Stores a batch of rows. */
    fun saveAll(items: List<T>)
}
