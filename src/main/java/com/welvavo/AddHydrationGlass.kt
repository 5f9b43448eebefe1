/*
 * Forwards a click to the view model to add one hydration glass.
 */
package com.welvavo

internal class AddHydrationGlass(private val viewModel: PreDiveViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.addHydrationGlass()
    }
}
