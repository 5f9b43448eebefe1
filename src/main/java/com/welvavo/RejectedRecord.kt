/*
 * Value type for one rejected record: server timestamp, optional version, reason.
 */
package com.welvavo

data class RejectedRecord(
    val id: String,
    val serverUpdatedAt: String,
    val serverSyncVersion: Long? = null,
    val deletionKind: String? = null,
    val reason: String,
)
