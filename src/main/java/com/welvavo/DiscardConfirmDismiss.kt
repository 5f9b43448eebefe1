/*
 * Callable that hides the discard confirmation by clearing the passed-in flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class DiscardConfirmDismiss(
    private val showDiscardConfirmState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDiscardConfirmState.value = false
    }
}
