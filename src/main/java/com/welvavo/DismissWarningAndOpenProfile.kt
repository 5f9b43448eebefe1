/*
 * Clears the biometrics import warning flag, then calls onOpenProfile, so the warning is hidden
 * before navigation.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class DismissWarningAndOpenProfile(
    private val onOpenProfile: () -> Unit,
    private val showBiometricsImportWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showBiometricsImportWarning.value = false; onOpenProfile() }
}
