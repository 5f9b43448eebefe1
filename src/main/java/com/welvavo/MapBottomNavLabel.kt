/*
 * Shows the "Map" tab label by passing that fixed text to the supplied label composable.
 */
package com.welvavo

import androidx.compose.runtime.Composable

internal class MapBottomNavLabel(
    private val bottomNavLabel: @Composable (String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        bottomNavLabel("Map")
    }
}
