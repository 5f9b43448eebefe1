package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Cancels the confirmation by clearing the target, without deleting anything.
 */
internal class DismissDeleteAction(
    private val deleteConfirmTarget: MutableState<RememberedDiveComputer?>,
) : () -> Unit {
    override fun invoke() {
        deleteConfirmTarget.value = null
    }
}
