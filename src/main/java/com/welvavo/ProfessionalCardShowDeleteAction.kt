/*
 * Sets the showDelete flag to true, asking for the delete prompt.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ProfessionalCardShowDeleteAction(
    private val showDelete: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDelete.value = true
    }
}
