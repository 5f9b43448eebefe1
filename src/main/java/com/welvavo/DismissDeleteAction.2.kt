package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissDeleteAction(
    private val deleteTarget: MutableState<PostDiveInterview?>,
) : () -> Unit {
    /**
     * Clears deleteTarget without deleting anything.
     */
    override fun invoke() {
        deleteTarget.value = null
    }
}
