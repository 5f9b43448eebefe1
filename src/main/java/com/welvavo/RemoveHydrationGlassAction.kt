/*
 * Adapts the view model's remove-hydration-glass call into a no-argument callback.
 */
package com.welvavo

class RemoveHydrationGlassAction(
    private val viewModel: DashboardViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.removeHydrationGlass()
    }
}
