/*
 * One contiguous same-phase run: its time span and smoothed depth range.
 */
package com.welvavo.profileanalysis

data class DivePhaseSegment(
    val phase: DivePhase,
    val startSec: Int,
    val endSec: Int,
    val minDepthM: Double,
    val maxDepthM: Double,
)
