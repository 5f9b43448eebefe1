/*
 * Holds one cylinder as flat fields: sync bookkeeping (timestamps, syncVersion, deletion flags)
 * alongside the cylinder's name, volume, type and working pressure.
 */
package com.welvavo

/**
 * id, updatedAt, syncVersion, name, volumeL and cylinderType must always be given; an omitted
 * isStock becomes true and an omitted createdAt becomes an empty string.
 */
data class CylinderDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val name: String,
    val volumeL: Double,
    val cylinderType: String,
    val workingPressure: Double? = null,
    val description: String? = null,
    val isDefault: Boolean = false,
    val isStock: Boolean = true
)
