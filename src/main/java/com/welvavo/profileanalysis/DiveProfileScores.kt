package com.welvavo.profileanalysis

/**
 * Scoring output for the dive profile.
 * All scores are 0-100 (100 = perfect).
 */
data class DiveProfileScores(
    val ascentDisciplineScore: Int,
    val safetyStopScore: Int,
    val buoyancyScore: Int,
    val profileConservatismScore: Int,
    val overallTechniqueScore: Int,
)
