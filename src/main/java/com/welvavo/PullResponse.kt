package com.welvavo

/**
 * What pull returns.
 */
data class PullResponse(
    val schemaVersion: Int = 1,
    val currentSyncVersion: Long = 0,
    /** Opaque identity of the server's current sync universe. */
    val syncResetToken: String? = null,
    val dives: List<DiveLogDto> = emptyList(),
    val diveTombstones: List<DiveTombstoneDto> = emptyList(),
    val trips: List<DiveTripDto> = emptyList(),
    val equipment: List<EquipmentDto> = emptyList(),
    val cylinders: List<CylinderDto> = emptyList(),
    val buddies: List<BuddyDto> = emptyList(),
    val diveCenters: List<DiveCenterDto> = emptyList(),
    val diveProfessionals: List<DiveProfessionalDto> = emptyList(),
    val interviews: List<PostDiveInterviewDto> = emptyList(),
    val diveSites: List<DiveSiteDto> = emptyList(),
    /** Singleton diver profile; null when none was sent. */
    val diverProfile: DiverProfileDto? = null,
    val dssgSettings: RiskFactorSettingsDto? = null,
    val riskFactorSettings: RiskFactorSettingsDto? = null,
    /** Dive-photo metadata. */
    val photos: List<DivePhotoDto> = emptyList(),
    /** Certification metadata. */
    val certifications: List<CertificationDto> = emptyList(),
    /** Certification attachment records. */
    val certificationFiles: List<CertificationFileDto> = emptyList(),
    /** Briefing-day metadata. */
    val briefingDays: List<BriefingDayDto> = emptyList(),
    /** Briefing bindings. */
    val briefingDives: List<BriefingDiveDto> = emptyList(),
)
