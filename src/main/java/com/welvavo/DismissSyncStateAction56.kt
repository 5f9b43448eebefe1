/*
 * Click handler that forwards to the view model's dismissSyncState.
 */
package com.welvavo

internal class DismissSyncStateAction56(
    private val viewModel: MyDivesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissSyncState()
    }
}
