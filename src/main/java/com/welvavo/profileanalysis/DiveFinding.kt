package com.welvavo.profileanalysis

/**
 * A single finding from deterministic dive profile analysis.
 *
 * @property type Standardized finding type.
 * @property severity Severity of the finding.
 * @property title Short human-readable title.
 * @property message Longer explanation shown to the diver.
 * @property startSec Optional start time (seconds from dive start).
 * @property endSec Optional end time (seconds from dive start).
 * @property confidence How confident the engine is in this finding.
 * @property evidence Key metrics used to derive the finding (for explainability).
 */
data class DiveFinding(
    val type: FindingType,
    val severity: Severity,
    val title: String,
    val message: String,
    val startSec: Int? = null,
    val endSec: Int? = null,
    val confidence: Confidence = Confidence.HIGH,
    val evidence: Map<String, Any> = emptyMap()
)
