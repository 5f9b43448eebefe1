/*
 * Immutable data class holding an id, a server update-time string and a sync version.
 */
package com.welvavo

data class AcceptedRecord(
    val id: String,
    val serverUpdatedAt: String,
    val serverSyncVersion: Long,
)
