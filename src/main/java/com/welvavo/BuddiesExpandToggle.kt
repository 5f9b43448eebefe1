/*
 * Flips the shared expanded flag on each call, so an instance can serve directly as a click
 * handler.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

// --- BuddiesExpandToggle ---

internal class BuddiesExpandToggle(
    private val buddiesExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        buddiesExpanded.value = !buddiesExpanded.value
    }
}
