/*
 * Holds a dive center's fields as a data class, plus externalId and isDeleted, without
 * DiveCenter's syncState, rejection and last-seen-version bookkeeping.
 */
package com.welvavo

/**
 * Unlike DiveCenter, updatedAt and syncVersion have no defaults.
 */
data class DiveCenterDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val name: String,
    val storeId: String? = null,
    val locationText: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val stampImage: String? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null
)
