/*
 * Looks for repeated depth reversals during the descent, bottom and ascent phases and reports at
 * most one oscillation finding. A helper first reduces the samples to anchor points where the
 * direction flipped after at least 2 m of travel. The caller then slides a five-minute window over
 * those anchors and reports the first window holding three or more. It marks that finding shallow
 * when no anchor in the window is deeper than 10 m.
 */
package com.welvavo.profileanalysis

import kotlin.math.abs

/** Detects yo-yo / sawtooth depth oscillations. */
object YoYoAnalyzer {

    private const val DIRECTION_RATE_THRESHOLD = 1.5
    private const val MIN_AMPLITUDE_M = 2.0
    private const val MIN_OSCILLATIONS = 3
    private const val WINDOW_SEC = 300
    private const val SHALLOW_ZONE_M = 10.0

    fun analyze(samples: List<AnalyzedSample>): List<DiveFinding> {
        val diveSamples = samples.filter { it.phase in setOf(DivePhase.DESCENT, DivePhase.BOTTOM, DivePhase.ASCENT) }
        // Also keeps detectReversals from being called on an empty list, where first() would
        // throw.
        if (diveSamples.size < 6) return emptyList()

        val reversals = detectReversals(diveSamples)
        if (reversals.size < MIN_OSCILLATIONS) return emptyList()

        for (i in reversals.indices) {
            val windowEnd = reversals[i].timeSec + WINDOW_SEC
            // Takes consecutive anchors from i onward and stops at the first one past the window,
            // so anchors must be in time order: reversals at 100, 250, 390 and 420 s give 100, 250
            // and 390 for i = 0.
            val segment = reversals.drop(i).takeWhile { it.timeSec <= windowEnd }
            if (segment.size >= MIN_OSCILLATIONS) {
                val isShallow = segment.none { it.smoothedDepthM > SHALLOW_ZONE_M }
                // Returns on the first qualifying window, so later oscillation bursts are not
                // reported.
                return listOf(DiveFinding(
                    type = if (isShallow) FindingType.SHALLOW_YO_YO else FindingType.YO_YO_PROFILE,
                    severity = Severity.MEDIUM,
                    title = if (isShallow) "Shallow Yo-Yo Behaviour" else "Unstable / Sawtooth Profile",
                    message = if (isShallow)
                        "${segment.size} depth oscillations in the shallow zone. Improve buoyancy control to reduce nitrogen uptake variability."
                    else
                        "Sawtooth profile detected — ${segment.size} depth oscillations within 5 min. A stable bottom depth lowers decompression stress.",
                    startSec = segment.first().timeSec,
                    endSec = segment.last().timeSec,
                    confidence = Confidence.MEDIUM,
                    evidence = mapOf("oscillationCount" to segment.size)
                ))
            }
        }
        return emptyList()
    }

    private fun detectReversals(samples: List<AnalyzedSample>): List<AnalyzedSample> {
        val reversals = mutableListOf<AnalyzedSample>()
        var lastDir = 0
        var lastReversal = samples.first()

        samples.forEach { sample ->
            val dir = when {
                // Rates between -1.5 and 1.5 m/min keep the previous direction, so slow drift
                // never counts as a reversal.
                sample.verticalRateMPerMin > DIRECTION_RATE_THRESHOLD -> 1
                sample.verticalRateMPerMin < -DIRECTION_RATE_THRESHOLD -> -1
                else -> lastDir
            }
            if (dir != lastDir && lastDir != 0) {
                val amplitude = abs(sample.smoothedDepthM - lastReversal.smoothedDepthM)
                // With the anchor at 12 m and a flip at 9.5 m, the 2.5 m amplitude records the 12
                // m anchor; a flip at 11 m leaves the anchor where it is.
                if (amplitude >= MIN_AMPLITUDE_M) {
                    // Records the previous anchor point, then moves the anchor to this sample.
                    reversals.add(lastReversal)
                    lastReversal = sample
                }
            }
            if (dir != 0) lastDir = dir
        }
        return reversals
    }
}
