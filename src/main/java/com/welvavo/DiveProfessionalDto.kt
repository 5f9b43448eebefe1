/*
 * Flat record of a dive professional with timestamps, soft-delete markers and sync version; only
 * id, updatedAt, syncVersion and name lack defaults.
 */
package com.welvavo

data class DiveProfessionalDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val name: String,
    val memberId: String? = null,
    val proLevel: String? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null,
    val signatureImage: String? = null,
    val workplaceDiveCenterIds: List<String> = emptyList()
)
