package com.welvavo.profileanalysis

import kotlin.math.sqrt

/**
 * Proxy buoyancy stability analysis based on bottom-phase depth variation.
 *
 * Uses standard deviation of depth during the bottom phase as a proxy for
 * how "still" the diver held their depth. This is NOT a physics-based
 * buoyancy model — it is a behavioral proxy.
 */
object BuoyancyAnalyzer {

    /**
     * Analyze buoyancy stability and return the grade plus any findings.
     *
     * @param samples Analyzed samples with phase assigned.
     * @return Pair of BuoyancyGrade and list of findings.
     */
    fun analyze(samples: List<AnalyzedSample>): Pair<BuoyancyGrade, List<DiveFinding>> {
        val bottomSamples = samples.filter { it.phase == DivePhase.BOTTOM }
        // Fewer than five bottom samples give OK with no findings instead of a grade from too
        // little data. An empty list never reaches average().
        if (bottomSamples.size < 5) {
            return BuoyancyGrade.OK to emptyList()
        }

        val depths = bottomSamples.map { it.smoothedDepthM }
        val mean = depths.average()
        // Population variance, dividing by n. For example, depths 10, 11 and 12 give a mean of 11,
        // a variance of 0.67 and a std dev of about 0.82, which grades OK.
        val variance = depths.map { (it - mean) * (it - mean) }.average()
        val stdDev = sqrt(variance)

        // Bounds are inclusive, so exactly 0.5 m still grades GOOD.
        val grade = when {
            stdDev <= 0.5 -> BuoyancyGrade.GOOD
            stdDev <= 1.0 -> BuoyancyGrade.OK
            stdDev <= 1.5 -> BuoyancyGrade.UNSTABLE
            else -> BuoyancyGrade.POOR
        }

        // GOOD and OK yield no findings.
        val findings = when (grade) {
            BuoyancyGrade.POOR -> listOf(
                DiveFinding(
                    type = FindingType.BUOYANCY_POOR,
                    severity = Severity.HIGH,
                    title = "Poor Buoyancy Control",
                    message = "Depth varied ±${"%.1f".format(stdDev)} m during the bottom phase. Focus on slow, controlled breathing and small BCD adjustments.",
                    confidence = Confidence.HIGH,
                    evidence = mapOf("depthStdDevM" to stdDev)
                )
            )
            BuoyancyGrade.UNSTABLE -> listOf(
                DiveFinding(
                    type = FindingType.BUOYANCY_UNSTABLE,
                    severity = Severity.MEDIUM,
                    title = "Buoyancy Needs Work",
                    message = "Depth fluctuated ±${"%.1f".format(stdDev)} m. Practice slow, consistent breathing to improve stability.",
                    confidence = Confidence.HIGH,
                    evidence = mapOf("depthStdDevM" to stdDev)
                )
            )
            else -> emptyList()
        }

        return grade to findings
    }
}
