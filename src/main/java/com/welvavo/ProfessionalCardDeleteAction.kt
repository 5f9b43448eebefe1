/*
 * Deletes the captured professional by id through the view model, then sets the showDelete flag to
 * false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ProfessionalCardDeleteAction(
    private val viewModel: SettingsViewModel,
    private val pro: DiveProfessional,
    private val showDelete: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.deleteDiveProfessional(pro.id)
        showDelete.value = false
    }
}
