package com.welvavo

import java.util.UUID

/**
 * Each instance built without an id gets a new random UUID string, while copy() keeps the existing
 * one; equality compares every field, including sync bookkeeping such as syncVersion and
 * rejectionCount.
 */
data class Equipment(
    val id: String = UUID.randomUUID().toString(),
    val type: String,
    val customTypeName: String? = null,
    val brand: String,
    val model: String,
    val serialNumber: String? = null,
    val actualDives: Int = 0,
    val divesAtLastService: Int = 0,
    val dateOfBuying: Long? = null,
    val dateOfLastService: Long? = null,
    val nextServiceDate: Long? = null,
    val serviceIntervalMonths: Int? = null,
    val maxDivesBeforeService: Int? = null,
    val isDefault: Boolean = false,
    val isStock: Boolean = false,
    val size: String? = null,
    val comment: String? = null,
    val lastServiceCenter: String? = null,
    val suitType: String? = null,
    val suitThickness: Int? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)
