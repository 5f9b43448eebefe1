/*
 * Wraps viewModel.clearSyncError as a no-argument () -> Unit callback.
 */
package com.welvavo

internal class ClearSyncError(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearSyncError()
}
