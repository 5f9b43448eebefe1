/*
 * Sets the pending recompute trip to null without starting any recompute.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class DismissRecomputeConfirm(
    private val showRecomputeConfirm: MutableState<DiveTrip?>,
) : () -> Unit {
    override fun invoke() {
        showRecomputeConfirm.value = null
    }
}
