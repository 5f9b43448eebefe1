/*
 * Reviews the samples labelled as safety stop and returns at most one finding about them. If no
 * sample has that phase, the raw maximum depth of the whole dive decides between a missing-stop
 * warning and no finding. Otherwise the stop's span, median smoothed depth and depth spread are
 * computed once and tested in a fixed order, and only the first failed test is reported.
 */
package com.welvavo.profileanalysis

import kotlin.math.sqrt

/** Analyzes the safety stop interval (3–6.5 m for ≥3 min). */
object SafetyStopAnalyzer {

    /**
     * A median equal to either bound counts as inside the zone, because the checks below use
     * strict comparisons.
     */
    private const val MIN_DEPTH_M = 3.0
    private const val MAX_DEPTH_M = 6.5
    /**
     * A stop lasting exactly 180 s counts as long enough.
     */
    private const val MIN_DURATION_SEC = 180
    /**
     * Compared with the population standard deviation of the stop's smoothed depths, in metres.
     */
    private const val UNSTABLE_STDDEV_M = 0.8
    private const val SHALLOW_DIVE_THRESHOLD_M = 10.0

    fun analyze(samples: List<AnalyzedSample>): List<DiveFinding> {
        val stopSamples = samples.filter { it.phase == DivePhase.SAFETY_STOP }

        if (stopSamples.isEmpty()) {
            // Uses raw rather than smoothed depth; an empty sample list gives 0.0 and so no
            // finding.
            val maxDepth = samples.maxOfOrNull { it.rawDepthM } ?: 0.0
            return if (maxDepth >= SHALLOW_DIVE_THRESHOLD_M) {
                listOf(DiveFinding(
                    type = FindingType.SAFETY_STOP_MISSING,
                    severity = Severity.HIGH,
                    title = "Safety Stop Missing",
                    message = "No safety stop detected. A 3-minute stop at 5 m is recommended after all dives deeper than 10 m.",
                    confidence = Confidence.MEDIUM
                ))
            } else {
                emptyList()
            }
        }

        // Relies on the samples being in time order; a stop made of a single sample gives a
        // duration of 0.
        val duration = stopSamples.last().timeSec - stopSamples.first().timeSec
        val depths = stopSamples.map { it.smoothedDepthM }
        // For an even count this picks the upper middle value: depths 3, 4, 5 and 6 give index 2,
        // so 5 m.
        val medianDepth = depths.sorted().let { it[it.size / 2] }
        val mean = depths.average()
        // Divides by the sample count rather than count minus one.
        val stdDev = sqrt(depths.map { (it - mean) * (it - mean) }.average())

        // Only the first matching branch is reported: a 100 s stop with a 2.5 m median yields just
        // the too-shallow finding, not the short one.
        return when {
            medianDepth < MIN_DEPTH_M -> listOf(DiveFinding(
                type = FindingType.SAFETY_STOP_TOO_SHALLOW,
                severity = Severity.MEDIUM,
                title = "Safety Stop Too Shallow",
                message = "Stop median depth was %.1f m — above the 3.0–6.5 m zone. Aim for 5 m.".format(medianDepth),
                startSec = stopSamples.first().timeSec,
                endSec = stopSamples.last().timeSec,
                confidence = Confidence.HIGH,
                evidence = mapOf("medianDepthM" to medianDepth, "durationSec" to duration)
            ))

            medianDepth > MAX_DEPTH_M -> listOf(DiveFinding(
                type = FindingType.SAFETY_STOP_TOO_DEEP,
                severity = Severity.MEDIUM,
                title = "Safety Stop Too Deep",
                message = "Stop median depth was %.1f m — below the recommended zone. Ascend to 5 m for the stop.".format(medianDepth),
                startSec = stopSamples.first().timeSec,
                endSec = stopSamples.last().timeSec,
                confidence = Confidence.HIGH,
                evidence = mapOf("medianDepthM" to medianDepth, "durationSec" to duration)
            ))

            stdDev > UNSTABLE_STDDEV_M -> listOf(DiveFinding(
                type = FindingType.SAFETY_STOP_UNSTABLE,
                severity = Severity.MEDIUM,
                title = "Unstable Safety Stop",
                message = "Depth varied ±%.1f m during the stop. Work on buoyancy control to hold a steady 5 m.".format(stdDev),
                startSec = stopSamples.first().timeSec,
                endSec = stopSamples.last().timeSec,
                confidence = Confidence.HIGH,
                evidence = mapOf("depthStdDevM" to stdDev, "durationSec" to duration)
            ))

            duration < MIN_DURATION_SEC -> listOf(DiveFinding(
                type = FindingType.SAFETY_STOP_SHORT,
                severity = Severity.MEDIUM,
                title = "Short Safety Stop",
                message = "Stop lasted ${duration} s — less than the recommended 3 minutes. Next time stay down for at least 180 s.",
                startSec = stopSamples.first().timeSec,
                endSec = stopSamples.last().timeSec,
                confidence = Confidence.HIGH,
                evidence = mapOf("durationSec" to duration)
            ))

            else -> listOf(DiveFinding(
                type = FindingType.SAFETY_STOP_COMPLETE,
                severity = Severity.INFO,
                title = "Safety Stop Complete",
                message = "Good stop — $duration s at ${"%.1f".format(medianDepth)} m.",
                startSec = stopSamples.first().timeSec,
                endSec = stopSamples.last().timeSec,
                confidence = Confidence.HIGH,
                evidence = mapOf("durationSec" to duration, "medianDepthM" to medianDepth)
            ))
        }
    }
}
