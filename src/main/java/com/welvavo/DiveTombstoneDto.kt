/*
 * Describes a deleted dive by id, deletion time and sync version.
 */
package com.welvavo

data class DiveTombstoneDto(
    val diveId: String,
    val externalId: String? = null,
    val deletedAt: String,
    val syncVersion: Long,
    val reason: String? = null,
)
