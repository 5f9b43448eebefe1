/*
 * Carries a dive site record with sync metadata (syncVersion, soft-delete flags and timestamps,
 * sharing state) plus kind, name and coordinates.
 */
package com.welvavo

data class DiveSiteDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val kind: String,
    val name: String,
    val locationLabel: String? = null,
    val latitude: Double,
    val longitude: Double,
    val isShared: Boolean = false,
    val sharedAt: String? = null
)
