/*
 * Holds immutable hydration figures for a briefing: intake against target, pace against expected
 * intake, next-dive catch-up, and recent alcohol and caffeine totals.
 */
package com.welvavo

/**
 * Every default is zero, null, false or UNKNOWN, so a no-argument instance carries no target and
 * unknown statuses.
 */
data class BriefingHydrationUiState(
    val consumedMl: Double = 0.0,
    val consumedGlasses: Int = 0,
    val targetMl: Double = 0.0,
    val targetGlasses: Int = 0,
    val remainingMl: Double = 0.0,
    val completionPercent: Int = 0,
    val hasTarget: Boolean = false,
    val expectedByNowMl: Double = 0.0,
    val trajectoryRatio: Double = 0.0,
    val trajectoryStatus: HydrationTrajectoryStatus = HydrationTrajectoryStatus.UNKNOWN,
    val hydrationDeficitMl: Double = 0.0,
    val nextDiveOrder: Int? = null,
    val nextDiveCatchUpMl: Double = 0.0,
    val nextDiveStatus: HydrationReadinessStatus = HydrationReadinessStatus.UNKNOWN,
    val alcoholUnitsLast12h: Double = 0.0,
    val caffeineServingsLast8h: Double = 0.0
)
