/*
 * File-private callback that selects BIOMETRICS_ONLY in the shared recompute mode state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class SetBiometricsOnlyB(
    private val recomputeMode: MutableState<AdjustedGfRecomputeMode>,
) : () -> Unit {
    override fun invoke() {
        recomputeMode.value = AdjustedGfRecomputeMode.BIOMETRICS_ONLY
    }
}
