/*
 * Shows a Discard button whose click restores the saved risk factor settings into the local copy
 * and closes the discard dialog.
 */
package com.welvavo

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun DiscardRiskFactorsButton(
    localRiskFactorSettings: MutableState<RiskFactorSettings>,
    riskFactorSettings: State<RiskFactorSettings>,
    showDiscardDialog: MutableState<Boolean>
) {
    // Kept across recompositions and rebuilt only when either settings state object is replaced.
    val onClick = remember(localRiskFactorSettings, riskFactorSettings) {
        ConfirmDiscardAction(riskFactorSettings, localRiskFactorSettings, showDiscardDialog)
    }
    TextButton(onClick = onClick) {
        Text("Discard")
    }
}
