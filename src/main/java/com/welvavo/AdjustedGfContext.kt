package com.welvavo

/**
 * Labels for which recompute mode produced a dive's Adjusted GF.
 */
object AdjustedGfContext {
    /** Biometrics only. */
    const val BIOMETRICS_ONLY = "BIOMETRICS_ONLY"

    /** Biometrics plus the recorded snapshot factors. */
    const val BIOMETRICS_PLUS_SNAPSHOT = "BIOMETRICS_PLUS_SNAPSHOT"
}
