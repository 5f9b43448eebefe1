/*
 * Click handler that asks the view model to run a sync.
 */
package com.welvavo

class PerformSyncAction(
    private val viewModel: MyDivesViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.performSync()
    }
}
