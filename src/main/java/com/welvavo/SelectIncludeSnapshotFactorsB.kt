/*
 * Sets the shared recompute mode to INCLUDE_SNAPSHOT_FACTORS; the code matches
 * SelectIncludeSnapshotFactorsA.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class SelectIncludeSnapshotFactorsB(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS
    }
}
