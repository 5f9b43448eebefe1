package com.welvavo

import java.util.UUID

/**
 * A dive center / agency where the diver undertakes diving activities.
 */
data class DiveCenter(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val storeId: String? = null,
    val locationText: String? = null,          // free-text location line
    val latitude: Double? = null,
    val longitude: Double? = null,
    val stampImage: String? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null
)
