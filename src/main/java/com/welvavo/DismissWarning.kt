/*
 * Hides the biometrics import warning by setting its shared flag to false, with no further action.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class DismissWarning(
    private val showBiometricsImportWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showBiometricsImportWarning.value = false }
}
