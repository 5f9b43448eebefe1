/*
 * Carries one dive trip's record, with its deletion and version fields beside trip, buddy and
 * diver health details, as an immutable value with no logic of its own.
 */
package com.welvavo

/**
 * Only id, updatedAt, syncVersion and name lack defaults and must be passed; dates and timestamps
 * stay plain strings that are never parsed or checked here.
 */
data class DiveTripDto(
    val id: String,
    val externalId: String? = null,
    val createdAt: String = "",
    val updatedAt: String,
    val deletedAt: String? = null,
    val syncVersion: Long,
    val isDeleted: Boolean = false,
    val name: String,
    val location: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val buddyIds: List<String> = emptyList(),
    val additionalBuddies: String? = null,
    val weightKg: Double? = null,
    val heightCm: Double? = null,
    val fitnessLevel: String? = null,
    val biologicalSex: String? = null,
    val smokingStatus: String? = null,
    val pfoStatus: String? = null,
    val dcsHistory: String? = null,
)
