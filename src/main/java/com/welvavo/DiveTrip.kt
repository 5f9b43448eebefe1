package com.welvavo

/**
 * Domain model for a dive trip.
 */
data class DiveTrip(
    val id: String = "",
    val name: String = "",
    val location: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val buddyIds: List<String> = emptyList(),
    val additionalBuddies: String? = null,
    val weightKg: Double? = null,
    val heightCm: Double? = null,
    val fitnessLevel: FitnessLevel? = null,
    val biologicalSex: BiologicalSex? = null,
    val smokingStatus: SmokingStatus? = null,
    val pfoStatus: PfoStatus? = null,
    val dcsHistory: DcsHistory? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val deletedAt: String? = null,
    val syncState: SyncState = SyncState.CLEAN,
    val syncVersion: Long = 0L,
    val rejectionCount: Int = 0,
    val lastRejectedAt: String? = null,
    val lastServerVersionSeen: Long? = null,
)
