/*
 * Models a buddy's contact details alongside timestamps and fields tracking sync state, versions
 * and rejections.
 */
package com.welvavo

import java.util.UUID

/**
 * Omitting id generates a random UUID string for each instance, and syncState starts as CLEAN.
 */
data class Buddy(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val address: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)
