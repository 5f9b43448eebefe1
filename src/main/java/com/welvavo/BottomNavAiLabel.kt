package com.welvavo

import androidx.compose.runtime.Composable

/**
 * Label of the AI bottom-nav item, rendered through the shared [bottomNavLabel] composable.
 */
@Composable
internal fun BottomNavAiLabel(bottomNavLabel: @Composable (String) -> Unit) {
    // Text passes through the shared slot so all bottom-nav labels share one style.
    bottomNavLabel("AI")
}
