/*
 * Holds one equipment record as a plain data class, with timestamps and service dates kept as raw
 * strings and no logic of its own.
 */
package com.welvavo

/**
 * Only id, updatedAt, syncVersion, type, brand and model lack defaults, so callers must supply
 * them, while createdAt falls back to an empty string and both dive counters to zero.
 */
data class EquipmentDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val type: String,
    val customTypeName: String? = null,
    val brand: String,
    val model: String,
    val serialNumber: String? = null,
    val actualDives: Int = 0,
    val divesAtLastService: Int = 0,
    val dateOfBuying: String? = null,
    val dateOfLastService: String? = null,
    val nextServiceDate: String? = null,
    val serviceIntervalMonths: Int? = null,
    val maxDivesBeforeService: Int? = null,
    val isDefault: Boolean = false,
    val isStock: Boolean = false,
    val size: String? = null,
    val comment: String? = null,
    val lastServiceCenter: String? = null,
    val suitType: String? = null,
    val suitThickness: Int? = null,
)
