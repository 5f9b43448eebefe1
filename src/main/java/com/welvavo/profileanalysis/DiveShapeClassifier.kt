/*
 * Picks one DiveShape by testing rules in a fixed order and returning the first that matches. No
 * samples gives UNKNOWN, a max raw depth of 6 m or less gives SHALLOW_TRAINING, yo-yo findings
 * give SAWTOOTH, and a re-descent gives REVERSE. After those come a short bottom near max depth
 * (BOUNCE), a shallower second half of the bottom (MULTILEVEL_GOOD), and finally SQUARE. Because
 * of this order, a dive with both yo-yo and re-descent findings is SAWTOOTH.
 */
package com.welvavo.profileanalysis

/**
 * Classifies the overall dive shape from the analyzed samples.
 */
object DiveShapeClassifier {

    private const val MULTILEVEL_DROP_M = 3.0
    private const val BOUNCE_MAX_BOTTOM_SEC = 120
    private const val SHALLOW_TRAINING_MAX_M = 6.0

    fun classify(samples: List<AnalyzedSample>, findings: List<DiveFinding>): DiveShape {
        val maxDepth = samples.maxOfOrNull { it.rawDepthM } ?: return DiveShape.UNKNOWN

        // Shallow training dive
        if (maxDepth <= SHALLOW_TRAINING_MAX_M) return DiveShape.SHALLOW_TRAINING

        // Sawtooth if oscillation found
        if (findings.any { it.type == FindingType.YO_YO_PROFILE || it.type == FindingType.SHALLOW_YO_YO }) {
            return DiveShape.SAWTOOTH
        }

        // Reverse if re-descent found
        if (findings.any { it.type == FindingType.RE_DESCENT }) return DiveShape.REVERSE

        val bottomSamples = samples.filter { it.phase == DivePhase.BOTTOM }
        if (bottomSamples.isNotEmpty()) {
            // The span runs from the first to the last BOTTOM sample, so any non-bottom gaps
            // between them still count toward the duration.
            val bottomDuration = bottomSamples.last().timeSec - bottomSamples.first().timeSec

            // Check for bounce: short time at ≥ 90% max depth
            val nearMax = bottomSamples.filter { it.rawDepthM >= maxDepth * 0.9 }
            // At least two near-max samples are required; with a 30 m max the cutoff is 27 m, and
            // both the bottom span and the near-max span must be 120 s or less.
            if (nearMax.size >= 2) {
                val timeNearMax = nearMax.last().timeSec - nearMax.first().timeSec
                if (bottomDuration <= BOUNCE_MAX_BOTTOM_SEC && timeNearMax <= BOUNCE_MAX_BOTTOM_SEC) {
                    return DiveShape.BOUNCE
                }
            }
        }

        // Multi-level: significant depth differences within the bottom phase
        if (bottomSamples.size >= 10) {
            // With integer division, 11 samples split into 5 and 6; only a second half shallower
            // by at least 3 m counts, so a deeper second half falls through to SQUARE.
            val firstHalf = bottomSamples.take(bottomSamples.size / 2).map { it.smoothedDepthM }.average()
            val secondHalf = bottomSamples.drop(bottomSamples.size / 2).map { it.smoothedDepthM }.average()
            if (firstHalf - secondHalf >= MULTILEVEL_DROP_M) return DiveShape.MULTILEVEL_GOOD
        }

        return DiveShape.SQUARE
    }
}
