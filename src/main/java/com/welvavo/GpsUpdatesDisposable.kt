/*
 * Effect cleanup that stops the view model's GPS updates when the effect leaves composition or
 * restarts.
 */
package com.welvavo

import androidx.compose.runtime.DisposableEffectResult

internal class GpsUpdatesDisposable(
    private val viewModel: DashboardViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopGpsUpdates()
    }
}
