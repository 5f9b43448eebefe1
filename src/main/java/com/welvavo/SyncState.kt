package com.welvavo

/**
 * Represents the sync lifecycle state of a record.
 */
enum class SyncState {
    CLEAN,
    DIRTY,
    DELETED,
    LOCAL_ONLY
}
