/*
 * Callback that hides the recompute confirmation by setting its shared flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CloseRecomputeConfirm(
    private val showRecomputeConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRecomputeConfirm.value = false
    }
}
