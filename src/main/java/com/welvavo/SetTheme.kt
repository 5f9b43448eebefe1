/*
 * Wraps viewModel.setTheme as an (AppTheme) -> Unit callback and passes the chosen theme through.
 */
package com.welvavo

internal class SetTheme(private val viewModel: SettingsViewModel) : (AppTheme) -> Unit {
    override fun invoke(it: AppTheme) = viewModel.setTheme(it)
}
