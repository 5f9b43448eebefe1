/*
 * Calls the view model's setTab with null each time it is invoked.
 */
package com.welvavo

internal class ClearTabAction(
    private val viewModel: CertificationViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.setTab(null)
}
