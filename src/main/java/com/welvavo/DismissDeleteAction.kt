package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissDeleteAction(
    private val deleteTarget: MutableState<DiveSiteListItem?>
) : Function0<Unit> {
    /**
     * Only clears the pending target; the selection and the site are untouched.
     */
    override fun invoke() {
        deleteTarget.value = null
    }
}
