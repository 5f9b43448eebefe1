/*
 * Snapshot of hydration progress values for the dashboard; the defaults (zeros, UNKNOWN status,
 * hasTarget false) give an empty starting state.
 */
package com.welvavo

data class DashboardHydrationUiState(
    val consumedMl: Double = 0.0,
    val consumedGlasses: Int = 0,
    val targetMl: Double = 0.0,
    val targetGlasses: Int = 0,
    val remainingMl: Double = 0.0,
    val completionPercent: Int = 0,
    val expectedByNowMl: Double = 0.0,
    val trajectoryRatio: Double = 0.0,
    val trajectoryStatus: HydrationTrajectoryStatus = HydrationTrajectoryStatus.UNKNOWN,
    val hasTarget: Boolean = false
)
