/*
 * Dismiss callback that hides notifications by setting the shared visibility flag to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class MyDivesDismissNotifications(
    private val showNotifications: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNotifications.value = false
    }
}
