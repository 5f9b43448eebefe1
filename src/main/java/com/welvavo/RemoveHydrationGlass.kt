/*
 * Forwards a click to the view model to remove one hydration glass.
 */
package com.welvavo

internal class RemoveHydrationGlass(private val viewModel: PreDiveViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.removeHydrationGlass()
    }
}
