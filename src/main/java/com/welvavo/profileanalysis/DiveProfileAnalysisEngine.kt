package com.welvavo.profileanalysis

import com.welvavo.DiveSample

/**
 * Analyses one dive. DivePhaseSegmenter labels the samples and groups them into phase segments,
 * and five analyzers turn the labelled samples into findings. Those findings are concatenated, and
 * the combined list drives both shape classification and scoring.
 */
object DiveProfileAnalysisEngine {
    private const val MIN_SAMPLES = 10

    fun analyze(diveId: String, samples: List<DiveSample>): DiveProfileAnalysisResult? {
        // Fewer than ten samples return null, so callers must handle a missing result.
        if (samples.size < MIN_SAMPLES) return null

        val analyzed = DivePhaseSegmenter.segment(samples)
        val phases = DivePhaseSegmenter.buildPhaseSegments(analyzed)

        val ascentFindings = AscentRateAnalyzer.analyze(analyzed)
        val safetyStopFindings = SafetyStopAnalyzer.analyze(analyzed)
        val yoYoFindings = YoYoAnalyzer.analyze(analyzed)
        // Only BuoyancyAnalyzer also returns a grade, and that grade goes to the scorer.
        val (buoyancyGrade, buoyancyFindings) = BuoyancyAnalyzer.analyze(analyzed)
        val reDescentFindings = ReDescentAnalyzer.analyze(analyzed)

        val allFindings = ascentFindings + safetyStopFindings + yoYoFindings + buoyancyFindings + reDescentFindings

        val shape = DiveShapeClassifier.classify(analyzed, allFindings)
        val scores = DiveProfileScorer.score(allFindings, buoyancyGrade)

        return DiveProfileAnalysisResult(
            diveId = diveId,
            phases = phases,
            analyzedSamples = analyzed,
            findings = allFindings,
            scores = scores,
            shape = shape,
        )
    }
}
