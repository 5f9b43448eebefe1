/*
 * Holds one surface-interval check against a planned recovery minimum, along with the ids of the
 * dives it compares.
 */
package com.welvavo

/**
 * Every property has a default, so it can be built with no arguments; capturedAt is the only
 * non-nullable property.
 */
data class DiveRecoveryComplianceSnapshotDto(
    val capturedAt: String = "",
    val source: String? = null,
    val briefingDayId: String? = null,
    val briefingDiveId: String? = null,
    val previousBriefingDiveId: String? = null,
    val comparisonBasis: String? = null,
    val previousActualDiveId: String? = null,
    val plannedAbsoluteRecoveryMin: Int? = null,
    val actualSurfaceIntervalMin: Int? = null,
    val shortfallMin: Int? = null,
    val startedBeforeMinimum: Boolean? = null
)
