/*
 * Click handler that forwards to the view model's selectAll operation.
 */
package com.welvavo

internal class SelectAllAction(
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectAll()
    }
}
