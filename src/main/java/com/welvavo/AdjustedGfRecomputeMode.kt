package com.welvavo

/** How recompute treats the recorded [DiveHydrationSnapshot]. */
enum class AdjustedGfRecomputeMode {
    /** Ignore snapshot factors. */
    BIOMETRICS_ONLY,

    /** Include snapshot factors when a snapshot is present. */
    INCLUDE_SNAPSHOT_FACTORS,
}
