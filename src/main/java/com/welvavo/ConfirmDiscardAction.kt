package com.welvavo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Reverts the local edits to the saved settings and closes the dialog.
internal class ConfirmDiscardAction(
    private val riskFactorSettings: State<RiskFactorSettings>,
    private val localRiskFactorSettings: MutableState<RiskFactorSettings>,
    private val showDiscardDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Reads the saved settings when clicked, not when built, so a later save is what edits revert
     * to.
     */
    override fun invoke() {
        localRiskFactorSettings.value = riskFactorSettings.value
        showDiscardDialog.value = false
    }
}
