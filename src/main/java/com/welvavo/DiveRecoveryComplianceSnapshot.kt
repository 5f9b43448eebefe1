package com.welvavo

/**
 * Recovery compliance evidence for a repetitive dive.
 * It compares the actual surface interval before the dive against the recovery planned in its briefing.
 */
data class DiveRecoveryComplianceSnapshot(
    val capturedAt: String = "",
    val source: String? = null,
    val briefingDayId: String? = null,
    val briefingDiveId: String? = null,
    val previousBriefingDiveId: String? = null,
    val comparisonBasis: String? = null,
    val previousActualDiveId: String? = null,
    val plannedAbsoluteRecoveryMin: Int? = null,
    val plannedSafetyFloorMin: Int? = null,
    val plannedRecommendedSiMin: Int? = null,
    val plannedLimitingReason: String? = null,
    val plannedPolicy: String? = null,
    val plannedBasis: String? = null,
    val actualSurfaceIntervalMin: Int? = null,
    val shortfallMin: Int? = null,
    val startedBeforeMinimum: Boolean? = null,
)
