/*
 * Click handler that switches the view model into selection mode.
 */
package com.welvavo

class EnterSelectModeAction(
    private val viewModel: MyDivesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.enterSelectMode()
    }
}
