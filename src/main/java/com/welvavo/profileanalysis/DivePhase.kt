package com.welvavo.profileanalysis

/**
 * Dive phases assigned to each sample.
 */
enum class DivePhase {
    SURFACE,
    DESCENT,
    /**
     * Only samples in this phase feed the buoyancy grade.
     */
    BOTTOM,
    ASCENT,
    SAFETY_STOP,
    DECO_STOP,
    UNKNOWN
}
