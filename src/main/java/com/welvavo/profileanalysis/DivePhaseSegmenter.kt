/*
 * Turns raw dive samples into phase-labelled samples, then into phase runs. segment sorts the
 * samples by time, averages depths over a ±7 s window and derives a rate in metres per minute from
 * consecutive smoothed depths. It labels each sample from its depth and rate, then relabels one
 * shallow run after the deepest point as a safety stop. buildPhaseSegments takes that labelled
 * list and merges neighbouring samples with the same phase into segments.
 */
package com.welvavo.profileanalysis

import com.welvavo.DiveSample
import kotlin.math.abs

object DivePhaseSegmenter {
    private const val SURFACE_THRESHOLD_M = 1.2
    private const val DESCENT_RATE_THRESHOLD = 3.0
    private const val ASCENT_RATE_THRESHOLD = -3.0
    private const val SMOOTHING_HALF_WINDOW_SEC = 7 // ±7 s → 15 s total
    private const val SAFETY_STOP_MIN_M = 3.0
    private const val SAFETY_STOP_MAX_M = 6.5
    private const val SAFETY_STOP_MIN_SEC = 180

    fun segment(samples: List<DiveSample>): List<AnalyzedSample> {
        if (samples.size < 2) return emptyList()

        // The rate step compares each index with the one before it, so the samples must be in time
        // order.
        val sorted = samples.sortedBy { it.time }
        val smoothed = smoothDepths(sorted)
        val rates = computeRates(sorted, smoothed)

        val initial = sorted.indices.map { i ->
            AnalyzedSample(
                timeSec = sorted[i].time,
                rawDepthM = sorted[i].depth,
                smoothedDepthM = smoothed[i],
                verticalRateMPerMin = rates[i],
                phase = assignInitialPhase(smoothed[i], rates[i]),
            )
        }

        return detectSafetyStop(initial)
    }

    fun buildPhaseSegments(samples: List<AnalyzedSample>): List<DivePhaseSegment> {
        if (samples.isEmpty()) return emptyList()
        val segments = mutableListOf<DivePhaseSegment>()
        var startIdx = 0
        var currentPhase = samples[0].phase
        var minDepth = samples[0].smoothedDepthM
        var maxDepth = samples[0].smoothedDepthM

        // When the phase changes, the run is closed. Its endSec is the time of the next phase's
        // first sample, so adjacent segments share that boundary second.
        for (i in 1 until samples.size) {
            if (samples[i].phase != currentPhase) {
                segments += DivePhaseSegment(
                    phase = currentPhase,
                    startSec = samples[startIdx].timeSec,
                    endSec = samples[i].timeSec,
                    minDepthM = minDepth,
                    maxDepthM = maxDepth,
                )
                startIdx = i
                currentPhase = samples[i].phase
                minDepth = samples[i].smoothedDepthM
                maxDepth = samples[i].smoothedDepthM
            } else {
                minDepth = minOf(minDepth, samples[i].smoothedDepthM)
                maxDepth = maxOf(maxDepth, samples[i].smoothedDepthM)
            }
        }

        // The last run always ends at the last sample. A run of one sample has equal start and
        // end.
        segments += DivePhaseSegment(
            phase = currentPhase,
            startSec = samples[startIdx].timeSec,
            endSec = samples.last().timeSec,
            minDepthM = minDepth,
            maxDepthM = maxDepth,
        )
        return segments
    }

    private fun smoothDepths(samples: List<DiveSample>): List<Double> =
        samples.indices.map { i ->
            val window = samples.filter { abs(it.time - samples[i].time) <= SMOOTHING_HALF_WINDOW_SEC }
            window.map { it.depth }.average()
        }

    private fun computeRates(samples: List<DiveSample>, smoothed: List<Double>): List<Double> =
        samples.indices.map { i ->
            if (i == 0) return@map 0.0
            val dt = (samples[i].time - samples[i - 1].time).toDouble()
            if (dt <= 0.0) return@map 0.0
            // positive rate = descending (depth increasing)
            val dda = smoothed[i] - smoothed[i - 1]
            (dda / dt) * 60.0
        }

    /**
     * Depth is checked first, so any sample no deeper than 1.2 m is SURFACE whatever its rate.
     * Rates from -3 to 3 inclusive fall to BOTTOM.
     */
    private fun assignInitialPhase(depth: Double, rate: Double): DivePhase = when {
        depth <= SURFACE_THRESHOLD_M -> DivePhase.SURFACE
        rate > DESCENT_RATE_THRESHOLD -> DivePhase.DESCENT
        rate < ASCENT_RATE_THRESHOLD -> DivePhase.ASCENT
        else -> DivePhase.BOTTOM
    }

    private fun detectSafetyStop(samples: List<AnalyzedSample>): List<AnalyzedSample> {
        // This uses raw depth, not smoothed depth. On ties the earliest deepest sample wins.
        val maxDepthTime = samples.maxByOrNull { it.rawDepthM }?.timeSec ?: 0

        // Group samples whose smoothed depth lies within 3–6.5 m into contiguous runs
        val runs = mutableListOf<IntRange>()
        var inRun = false
        var runStart = 0
        for (i in samples.indices) {
            val depth = samples[i].smoothedDepthM
            val inBand = depth >= SAFETY_STOP_MIN_M && depth <= SAFETY_STOP_MAX_M
            if (inBand && !inRun) {
                runStart = i
                inRun = true
            } else if (!inBand && inRun) {
                // The range stops before the first out-of-band index, so it holds only in-band
                // samples.
                runs += runStart until i
                inRun = false
            }
        }
        if (inRun) runs += runStart until samples.size

        // Promote the latest run that lasts long enough and starts after the deepest point
        val target = runs
            .lastOrNull { range ->
                val dur = samples[range.last].timeSec - samples[range.first].timeSec
                // Duration runs from the first to the last sample of the run. Starting at or after
                // the deepest time excludes shallow time on the way down. Only the last qualifying
                // run is relabelled.
                dur >= SAFETY_STOP_MIN_SEC && samples[range.first].timeSec >= maxDepthTime
            }
            ?: return samples

        // SAFETY_STOP replaces the run's earlier phases. All other samples are returned unchanged.
        return samples.mapIndexed { i, s ->
            if (i in target) s.copy(phase = DivePhase.SAFETY_STOP) else s
        }
    }
}
