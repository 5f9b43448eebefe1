/*
 * Calls the view model's setTab with the tab fixed at construction.
 */
package com.welvavo

internal class SetTabAction(
    private val viewModel: CertificationViewModel,
    private val tab: CertificationDocumentType,
) : () -> Unit {
    override fun invoke() = viewModel.setTab(tab)
}
