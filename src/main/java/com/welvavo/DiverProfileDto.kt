/*
 * Data class describing a diver profile record: sync metadata, body and health attributes,
 * personal and emergency-contact details, and a list of field names in explicitClearFields.
 */
package com.welvavo

/**
 * Only updatedAt and syncVersion must be passed; every other field has a default, mostly null,
 * with createdAt empty, isDeleted false, defaultGfLow 30 and defaultGfHigh 70.
 */
data class DiverProfileDto(
    val id: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val birthDate: String? = null,
    val heightCm: Double? = null,
    val weightKg: Double? = null,
    val biologicalSex: String? = null,
    val fitnessLevel: String? = null,
    val smokingStatus: String? = null,
    val pfoStatus: String? = null,
    val dcsHistory: String? = null,
    val defaultGfLow: Int = 30,
    val defaultGfHigh: Int = 70,
    val firstName: String? = null,
    val lastName: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val emergencyContactName: String? = null,
    val emergencyContactRelation: String? = null,
    val emergencyContactEmail: String? = null,
    val emergencyContactPhone: String? = null,
    val otherConditions: String? = null,
    val explicitClearFields: List<String> = emptyList()
)
