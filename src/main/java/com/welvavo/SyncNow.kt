/*
 * Wraps viewModel.syncNow as a no-argument callback, making one view-model call per invocation.
 */
package com.welvavo

internal class SyncNow(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() = viewModel.syncNow()
}
