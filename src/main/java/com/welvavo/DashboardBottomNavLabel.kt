/*
 * Shows the "Dashboard" tab label by passing that fixed text to the supplied label composable.
 */
package com.welvavo

import androidx.compose.runtime.Composable

internal class DashboardBottomNavLabel(
    private val bottomNavLabel: @Composable (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        bottomNavLabel("Dashboard")
    }
}
