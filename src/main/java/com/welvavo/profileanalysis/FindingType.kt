/*
 * Kinds of finding that analyzers emit; the scorer and classifier test only whether a type occurs.
 */
package com.welvavo.profileanalysis

// ─────────────────────────────────────────────────────────────────────────────
// Supporting Models
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Discrete types of analysis finding.
 */
enum class FindingType {
    FAST_ASCENT,
    CRITICAL_ASCENT_SPIKE,
    UNSTABLE_FINAL_ASCENT,
    /**
     * When scoring, this type outranks every other SAFETY_STOP_ type.
     */
    SAFETY_STOP_COMPLETE,
    SAFETY_STOP_SHORT,
    SAFETY_STOP_UNSTABLE,
    SAFETY_STOP_TOO_SHALLOW,
    SAFETY_STOP_TOO_DEEP,
    SAFETY_STOP_MISSING,
    YO_YO_PROFILE,
    SHALLOW_YO_YO,
    BUOYANCY_POOR,
    BUOYANCY_UNSTABLE,
    RE_DESCENT,
}
