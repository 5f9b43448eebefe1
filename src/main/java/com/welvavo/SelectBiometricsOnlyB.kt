/*
 * Sets the shared recompute mode to BIOMETRICS_ONLY; the code matches SelectBiometricsOnlyA.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class SelectBiometricsOnlyB(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    }
}
