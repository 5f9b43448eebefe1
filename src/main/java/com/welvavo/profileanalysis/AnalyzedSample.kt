package com.welvavo.profileanalysis

/**
 * A single depth sample with computed derivatives.
 *
 * @property timeSec Seconds from dive start.
 * @property rawDepthM Depth as recorded (m).
 * @property smoothedDepthM Depth after light smoothing (m).
 * @property verticalRateMPerMin Vertical speed (m/min). Negative = ascending.
 * @property phase Assigned dive phase.
 */
data class AnalyzedSample(
    val timeSec: Int,
    val rawDepthM: Double,
    val smoothedDepthM: Double,
    val verticalRateMPerMin: Double,
    val phase: DivePhase
)
