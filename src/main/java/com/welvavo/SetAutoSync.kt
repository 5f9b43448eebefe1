/*
 * Wraps viewModel.setAutoSyncEnabled as a (Boolean) -> Unit callback and forwards the flag as
 * given.
 */
package com.welvavo

internal class SetAutoSync(private val viewModel: SettingsViewModel) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = viewModel.setAutoSyncEnabled(enabled)
}
