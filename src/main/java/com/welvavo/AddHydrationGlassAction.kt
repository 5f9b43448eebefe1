/*
 * Adapts the view model's add-hydration-glass call into a no-argument callback.
 */
package com.welvavo

class AddHydrationGlassAction(
    private val viewModel: DashboardViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.addHydrationGlass()
    }
}
