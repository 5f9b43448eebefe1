package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Cancels the confirmation by clearing the target, without deleting anything.
 * Clears deleteTarget without deleting anything.
 */
internal class DismissDeleteAction<T>(
    private val deleteTarget: MutableState<T?>
) : () -> Unit {
    /**
     * Only clears the pending target; the selection and the site are untouched.
     */
    override fun invoke() {
        deleteTarget.value = null
    }
}
