package com.welvavo.profileanalysis

import kotlin.math.min

/**
 * Detects depth increase after the diver has entered the shallow zone
 * (depth ≤ threshold) during the ascent phase — a "re-descent".
 *
 * Re-descent extends decompression obligation unexpectedly and is
 * always worth a HIGH severity flag.
 */
object ReDescentAnalyzer {

    private const val SHALLOW_THRESHOLD_M = 6.0
    private const val MIN_REDESCENT_M = 5.0

    fun analyze(samples: List<AnalyzedSample>): List<DiveFinding> {
        // Find the max depth sample
        val maxDepthSample = samples.maxByOrNull { it.rawDepthM } ?: return emptyList()
        // With ties, maxByOrNull returns the first max-depth sample, so the scan starts at the
        // earliest one.
        val maxDepthTime = maxDepthSample.timeSec

        // Look for the first shallow-zone entry point after the max depth sample
        val postMaxSamples = samples.dropWhile { it.timeSec < maxDepthTime }

        var shallowZoneReached = false
        var shallowZoneMinDepth = Double.MAX_VALUE
        // Only meaningful once shallowZoneReached is true.
        var shallowZoneStartTime = 0

        for (sample in postMaxSamples) {
            if (!shallowZoneReached) {
                if (sample.smoothedDepthM <= SHALLOW_THRESHOLD_M) {
                    shallowZoneReached = true
                    shallowZoneMinDepth = sample.smoothedDepthM
                    shallowZoneStartTime = sample.timeSec
                }
            } else {
                // After reaching shallow zone, check for depth increase
                shallowZoneMinDepth = min(shallowZoneMinDepth, sample.smoothedDepthM)
                // Measured from the shallowest depth reached so far, not the entry depth. Example:
                // enter at 5 m, rise to 3 m, then go to 8 m: the increase is 5, which is flagged.
                val increase = sample.smoothedDepthM - shallowZoneMinDepth
                if (increase >= MIN_REDESCENT_M) {
                    val message = buildString {
                        append("Descended ${"%.0f".format(increase)} m after entering the shallow zone. ")
                        append("Re-descents from ≤ 6 m extend decompression obligation unexpectedly.")
                    }
                    // Returns on the first crossing, so there is at most one finding. endSec is
                    // where the increase first reaches 5 m, not the deepest point.
                    return listOf(
                        DiveFinding(
                            type = FindingType.RE_DESCENT,
                            severity = Severity.HIGH,
                            title = "Re-Descent Detected",
                            message = message,
                            startSec = shallowZoneStartTime,
                            endSec = sample.timeSec,
                            confidence = Confidence.HIGH,
                            evidence = mapOf("reDescentM" to increase),
                        )
                    )
                }
            }
        }

        // Also reached when the diver never gets to 6 m or shallower after max depth.
        return emptyList()
    }
}
