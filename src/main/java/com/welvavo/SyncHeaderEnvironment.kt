/*
 * Forwards a click to the view model to sync the header environment from the next planned dive.
 */
package com.welvavo

internal class SyncHeaderEnvironment(private val viewModel: PreDiveViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.syncHeaderEnvironmentFromNextPlannedDive()
    }
}
