/*
 * Click handler that asks the view model to dismiss the import state.
 */
package com.welvavo

internal class DismissImportStateAction44(
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissImportState()
    }
}
