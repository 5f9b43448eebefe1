/*
 * File-private callback that switches the shared recompute mode to INCLUDE_SNAPSHOT_FACTORS when
 * invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class SetSnapshotFactorsB(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.INCLUDE_SNAPSHOT_FACTORS
    }
}
