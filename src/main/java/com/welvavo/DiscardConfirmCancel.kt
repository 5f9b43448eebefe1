/*
 * Sets the discard-confirmation flag to false when invoked, for use as a plain callback.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class DiscardConfirmCancel(
    private val showDiscardConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showDiscardConfirm.value = false }
}
