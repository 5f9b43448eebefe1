/*
 * Click action that flips the shared history-visibility flag on each call.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class ToggleHistoryAction(
    private val showHistory: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showHistory.value = !showHistory.value
    }
}
