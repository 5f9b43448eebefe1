/*
 * Immutable record of one photo tied to a dive; only id and diveId must be supplied.
 */
package com.welvavo

data class DivePhotoDto(
    val id: String,
    val diveId: String,
    val storagePath: String? = null,
    val originalFilename: String? = null,
    val mimeType: String? = null,
    val sizeBytes: Int? = null,
    val isDeleted: Boolean = false,
    val syncVersion: Long = 0,
    val updatedAt: String? = null,
)
