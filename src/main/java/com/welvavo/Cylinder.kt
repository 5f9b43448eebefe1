/*
 * Holds a cylinder definition with volume and pressure data, timestamps kept as strings, and sync
 * bookkeeping fields.
 */
package com.welvavo

import java.util.UUID

data class Cylinder(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val volumeL: Double,
    val cylinderType: String,
    val workingPressure: Double?,
    val description: String? = null,
    val isDefault: Boolean = false,
    val isStock: Boolean = false,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    // Sync metadata
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)
