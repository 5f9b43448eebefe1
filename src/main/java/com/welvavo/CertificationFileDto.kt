/*
 * Describes a certification file by id and certificationId; every other field is nullable or
 * defaults to zero or false.
 */
package com.welvavo

data class CertificationFileDto(
    val id: String,
    val certificationId: String,
    val storagePath: String? = null,
    val originalFilename: String? = null,
    val mimeType: String? = null,
    val sizeBytes: Int? = null,
    val pageLabel: String? = null,
    val sortOrder: Int = 0,
    val isDeleted: Boolean = false,
    val syncVersion: Long = 0,
    val updatedAt: String? = null
)
