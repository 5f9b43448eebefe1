/*
 * Callable that sets the shared confirmation flag to true and never clears it.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

class ShowStartNewBriefingConfirm(private val showStartNewBriefingConfirm: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() { showStartNewBriefingConfirm.value = true }
}
