/*
 * Describes a certification file with a typed page label; each new instance gets a random UUID id
 * and an updatedAt from nowUtcIso() unless given.
 */
package com.welvavo

import java.util.UUID

data class CertificationFileMeta(
    val id: String = UUID.randomUUID().toString(),
    val serverId: String? = null,
    val localPath: String? = null,
    val mimeType: String? = null,
    val sizeBytes: Int? = null,
    val originalFilename: String? = null,
    val pageLabel: CertificationPageLabel? = null,
    val sortOrder: Int = 0,
    val isDeleted: Boolean = false,
    val updatedAt: String = nowUtcIso(),
    val syncVersion: Long = 0
)
