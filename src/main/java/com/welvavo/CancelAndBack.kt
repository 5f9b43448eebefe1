/*
 * Hides the cancel dialog, disconnects the view model, then calls onBack, in that order.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CancelAndBack(
    private val viewModel: DiveComputerViewModel,
    private val onBack: () -> Unit,
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showCancelDialog.value = false; viewModel.disconnect(); onBack() }
}
