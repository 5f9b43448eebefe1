package com.welvavo.profileanalysis

import kotlin.math.abs

/**
 * Detects ascent rate spikes from the verticalRateMPerMin on analyzed samples.
 *
 * All statements refer to the observed ascent rate compared with fixed
 * thresholds (9 m/min and 18 m/min).
 */
object AscentRateAnalyzer {

    private const val WARN_RATE_M_PER_MIN = 9.0
    private const val CRITICAL_RATE_M_PER_MIN = 18.0
    private const val FINAL_ZONE_DEPTH_M = 6.0

    /**
     * Analyze ascent rate across all samples.
     *
     * @param samples Analyzed samples with vertical rate computed.
     * @return List of findings related to ascent speed.
     */
    fun analyze(samples: List<AnalyzedSample>): List<DiveFinding> {
        val findings = mutableListOf<DiveFinding>()

        // Critical: >18 m/min anywhere
        val criticalSamples = samples.filter { it.verticalRateMPerMin < -CRITICAL_RATE_M_PER_MIN }
        // The span runs from the first to the last matching sample, so slower samples in between
        // fall inside it.
        if (criticalSamples.isNotEmpty()) {
            // Rates are negative when ascending, so minOf picks the fastest ascent. For example,
            // -20 and -12 give a peak of -20, reported as 20 m/min.
            val peak = criticalSamples.minOf { it.verticalRateMPerMin }
            findings.add(
                DiveFinding(
                    type = FindingType.CRITICAL_ASCENT_SPIKE,
                    severity = Severity.CRITICAL,
                    title = "Critical Ascent Spike",
                    message = "Ascent peaked at ${"%.0f".format(abs(peak))} m/min — well above the 18 m/min limit. This significantly increases decompression stress.",
                    startSec = criticalSamples.first().timeSec,
                    endSec = criticalSamples.last().timeSec,
                    confidence = Confidence.HIGH,
                    evidence = mapOf("peakRateMPerMin" to abs(peak))
                )
            )
        }

        // Fast ascent: >9 m/min anywhere (but only if not already critical)
        if (criticalSamples.isEmpty()) {
            // Every critical sample also passes this filter, so skipping it keeps a single speed
            // finding per dive.
            val fastSamples = samples.filter { it.verticalRateMPerMin < -WARN_RATE_M_PER_MIN }
            if (fastSamples.isNotEmpty()) {
                val peak = fastSamples.minOf { it.verticalRateMPerMin }
                findings.add(
                    DiveFinding(
                        type = FindingType.FAST_ASCENT,
                        severity = Severity.HIGH,
                        title = "Fast Ascent",
                        message = "Ascent exceeded 9 m/min (peak ${"%.0f".format(abs(peak))} m/min). Target a slow, controlled ascent throughout.",
                        startSec = fastSamples.first().timeSec,
                        endSec = fastSamples.last().timeSec,
                        confidence = Confidence.HIGH,
                        evidence = mapOf("peakRateMPerMin" to abs(peak))
                    )
                )
            }
        }

        // Unstable final ascent: within the last 6 m, faster than 9 m/min
        val finalZoneSamples = samples.filter { sample ->
            sample.smoothedDepthM <= FINAL_ZONE_DEPTH_M &&
                    sample.verticalRateMPerMin < -WARN_RATE_M_PER_MIN
        }
        // This finding does not depend on the two checks above, so it can appear alongside either
        // of them for the same samples. The comparison is strict, so exactly 9 m/min is not
        // flagged.
        if (finalZoneSamples.isNotEmpty()) {
            val finalZonePeak = finalZoneSamples.minOf { it.verticalRateMPerMin }
            findings.add(
                DiveFinding(
                    type = FindingType.UNSTABLE_FINAL_ASCENT,
                    severity = Severity.HIGH,
                    title = "Fast Final Ascent",
                    message = "Ascent speed in the last 6 m was ${"%.0f".format(abs(finalZonePeak))} m/min. This zone requires the most control — slow down well before reaching the surface.",
                    startSec = finalZoneSamples.first().timeSec,
                    endSec = finalZoneSamples.last().timeSec,
                    confidence = Confidence.HIGH,
                    evidence = mapOf("peakRateMPerMin" to abs(finalZonePeak), "zoneDepthM" to FINAL_ZONE_DEPTH_M)
                )
            )
        }

        // Empty input gives an empty list. The speed finding, if any, always comes before the
        // final-zone one.
        return findings
    }
}
