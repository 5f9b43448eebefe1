/*
 * Sets the shared recompute mode to BIOMETRICS_ONLY; the code matches SelectBiometricsOnlyB.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class SelectBiometricsOnlyA(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    }
}
