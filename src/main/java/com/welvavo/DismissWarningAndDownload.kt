/*
 * Hides the biometrics import warning first, then starts the view model's downloadSelected, so the
 * dialog is gone before the download begins.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class DismissWarningAndDownload(
    private val viewModel: DiveComputerViewModel,
    private val showBiometricsImportWarning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showBiometricsImportWarning.value = false; viewModel.downloadSelected() }
}
