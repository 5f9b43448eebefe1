/*
 * Immutable site record with latitude and longitude plus sync bookkeeping: string timestamps, a
 * version counter starting at 0, and deletion and sharing flags.
 */
package com.welvavo

data class UserDiveSiteDto(
    val id: String,
    val userId: String? = null,
    val kind: String,
    val name: String,
    val locationLabel: String? = null,
    val latitude: Double,
    val longitude: Double,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long = 0,
    val isDeleted: Boolean = false,
    val isShared: Boolean = false,
    val sharedAt: String? = null
)
