/*
 * Click handler that forwards to the view model's dismissImportState.
 */
package com.welvavo

internal class DismissImportStateAction47(
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissImportState()
    }
}
