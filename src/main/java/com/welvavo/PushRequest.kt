package com.welvavo

/** Body of a sync push sent to the backend. */
data class PushRequest(
    val schemaVersion: Int = 1,
    val dives: List<DiveLogDto> = emptyList(),
    val trips: List<DiveTripDto> = emptyList(),
    val equipment: List<EquipmentDto> = emptyList(),
    val cylinders: List<CylinderDto> = emptyList(),
    val buddies: List<BuddyDto> = emptyList(),
    val diveCenters: List<DiveCenterDto> = emptyList(),
    val diveProfessionals: List<DiveProfessionalDto> = emptyList(),
    val interviews: List<PostDiveInterviewDto> = emptyList(),
    val diveSites: List<DiveSiteDto> = emptyList(),
    val certifications: List<CertificationDto> = emptyList(),
    val diverProfile: DiverProfileDto? = null,
    val dssgSettings: RiskFactorSettingsDto? = null,
    val riskFactorSettings: RiskFactorSettingsDto? = null,
    val briefingDays: List<BriefingDayDto> = emptyList(),
    val briefingDives: List<BriefingDiveDto> = emptyList()
)
