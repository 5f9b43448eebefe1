/*
 * Wraps viewModel.syncSignIn as a (String) -> Unit callback and passes the password string
 * straight through.
 */
package com.welvavo

internal class SyncSignIn(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(password: String) = viewModel.syncSignIn(password)
}
