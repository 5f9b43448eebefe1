/*
 * Callback that selects BIOMETRICS_ONLY as the shared recompute mode.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SetBiometricsOnlyA(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    }
}
