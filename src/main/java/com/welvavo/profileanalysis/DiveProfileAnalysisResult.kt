/*
 * Bundles one dive's phase segments, labelled samples, findings, scores and shape.
 */
package com.welvavo.profileanalysis

data class DiveProfileAnalysisResult(
    val diveId: String,
    val phases: List<DivePhaseSegment>,
    val analyzedSamples: List<AnalyzedSample>,
    val findings: List<DiveFinding>,
    val scores: DiveProfileScores,
    val shape: DiveShape,
)
