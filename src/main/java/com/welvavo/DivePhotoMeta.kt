/*
 * Photo metadata where every field has a default, so an instance can be built with no arguments.
 */
package com.welvavo

data class DivePhotoMeta(
    val serverId: String? = null,
    val localPath: String? = null,
    val mimeType: String? = null,
    val sizeBytes: Int? = null,
    val isDeleted: Boolean = false,
    val updatedAt: String = "",
    val syncVersion: Long = 0,
)
