/*
 * Wraps viewModel.saveSyncBaseUrl as a (String) -> Unit callback and passes the URL through
 * unchanged.
 */
package com.welvavo

internal class SaveSyncBaseUrl(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(it: String) = viewModel.saveSyncBaseUrl(it)
}
