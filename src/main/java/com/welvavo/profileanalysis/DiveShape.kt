package com.welvavo.profileanalysis

// ─────────────────────────────────────────────────────────────────────────────
// Supporting Enums
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Dive shape classification based on the depth profile shape.
 */
enum class DiveShape {
    /** Constant bottom time, flat bottom. */
    SQUARE,
    /** Multiple bottom levels, logical descent sequence. */
    MULTILEVEL_GOOD,
    /** Depth increasing over time (reverse profile). */
    REVERSE,
    /** Repeated descent / ascent oscillations. */
    SAWTOOTH,
    /** Short bottom, immediate return — bounce dive. */
    BOUNCE,
    /** Depth ≤ 6 m — pool, training, confined water. */
    SHALLOW_TRAINING,
    /** Insufficient data to classify. */
    UNKNOWN,
}
