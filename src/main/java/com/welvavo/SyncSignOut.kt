/*
 * Wraps viewModel.syncSignOut as a no-argument callback that holds no state of its own.
 */
package com.welvavo

internal class SyncSignOut(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.syncSignOut()
}
