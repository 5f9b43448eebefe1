/*
 * Stores a dive professional's identity, contact details, workplace centre ids and per-record sync
 * bookkeeping.
 */
package com.welvavo

import java.util.UUID

/**
 * Only name must be given; id gets a new random UUID on each construction, while copy() keeps the
 * existing id because it passes current values through.
 */
data class DiveProfessional(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val memberId: String? = null,
    val proLevel: String? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null,
    val signatureImage: String? = null,
    val workplaceDiveCenterIds: List<String> = emptyList(),
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0L,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null
)
