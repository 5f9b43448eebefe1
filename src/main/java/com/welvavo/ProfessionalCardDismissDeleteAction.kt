/*
 * Sets the showDelete flag to false without deleting anything.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ProfessionalCardDismissDeleteAction(
    private val showDelete: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDelete.value = false
    }
}
