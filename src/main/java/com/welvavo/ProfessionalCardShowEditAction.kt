/*
 * Sets the showEdit flag to true so the edit view is shown.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ProfessionalCardShowEditAction(
    private val showEdit: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showEdit.value = true
    }
}
