/*
 * Click handler that asks the view model to leave select mode.
 */
package com.welvavo

internal class ExitSelectModeAction(
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.exitSelectMode()
    }
}
