/*
 * Callable that sets the shared start-new-briefing confirmation flag to false on each call.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideStartNewBriefingConfirmAgain(
    private val showStartNewBriefingConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStartNewBriefingConfirm.value = false
    }
}
