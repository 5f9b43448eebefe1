/*
 * Turns analysis findings and a buoyancy grade into four 0-100 dimension scores plus a weighted
 * overall score. Ascent and conservatism start at 100 and subtract a fixed penalty for each
 * finding type present. The safety stop score comes from the first matching stop finding in a
 * fixed priority order, and buoyancy maps its grade directly. Only whether a type occurs counts,
 * never how many times it occurs.
 */
package com.welvavo.profileanalysis

import kotlin.math.roundToInt

/**
 * Computes a 0-100 score for each technique dimension.
 *
 * Scoring is heuristic — weighted penalty system starting from 100.
 * Critical issues apply the largest deductions.
 */
object DiveProfileScorer {

    fun score(
        findings: List<DiveFinding>,
        buoyancyGrade: BuoyancyGrade,
    ): DiveProfileScores {
        val ascentDiscipline = ascentScore(findings)
        val safetyStop = safetyStopScore(findings)
        val buoyancy = buoyancyScore(buoyancyGrade)
        val conservatism = conservatismScore(findings)
        // The weights sum to 1.0, so the overall score stays within 0-100; for example, 75, 60, 75
        // and 100 give 26.25 + 21 + 15 + 10 = 72.25, which rounds to 72.
        val overall = (ascentDiscipline * 0.35 + safetyStop * 0.35 + buoyancy * 0.20 + conservatism * 0.10)
            .roundToInt()

        return DiveProfileScores(
            ascentDisciplineScore = ascentDiscipline,
            safetyStopScore = safetyStop,
            buoyancyScore = buoyancy,
            profileConservatismScore = conservatism,
            overallTechniqueScore = overall,
        )
    }

    private fun ascentScore(findings: List<DiveFinding>): Int {
        var score = 100
        // Each type deducts once, however many matching findings exist; all three present leave
        // 100 - 90 = 10.
        if (findings.any { it.type == FindingType.CRITICAL_ASCENT_SPIKE }) score -= 50
        if (findings.any { it.type == FindingType.FAST_ASCENT }) score -= 25
        if (findings.any { it.type == FindingType.UNSTABLE_FINAL_ASCENT }) score -= 15
        return score.coerceAtLeast(0)
    }

    private fun safetyStopScore(findings: List<DiveFinding>): Int {
        // Map from finding type to score
        if (findings.any { it.type == FindingType.SAFETY_STOP_COMPLETE }) return 100
        // The checks run in priority order, so COMPLETE beats any other stop finding, and having
        // no stop finding at all also scores 100.
        if (findings.any { it.type == FindingType.SAFETY_STOP_SHORT }) return 60
        if (findings.any { it.type == FindingType.SAFETY_STOP_UNSTABLE }) return 55
        if (findings.any { it.type == FindingType.SAFETY_STOP_TOO_SHALLOW }) return 45
        if (findings.any { it.type == FindingType.SAFETY_STOP_TOO_DEEP }) return 45
        if (findings.any { it.type == FindingType.SAFETY_STOP_MISSING }) return 0
        return 100
    }

    private fun buoyancyScore(grade: BuoyancyGrade): Int = when (grade) {
        BuoyancyGrade.GOOD -> 100
        BuoyancyGrade.OK -> 75
        BuoyancyGrade.UNSTABLE -> 45
        BuoyancyGrade.POOR -> 20
    }

    private fun conservatismScore(findings: List<DiveFinding>): Int {
        var score = 100
        // With all three types present the score is 100 - 80 = 20.
        if (findings.any { it.type == FindingType.RE_DESCENT }) score -= 40
        if (findings.any { it.type == FindingType.YO_YO_PROFILE }) score -= 25
        if (findings.any { it.type == FindingType.SHALLOW_YO_YO }) score -= 15
        return score.coerceAtLeast(0)
    }
}
