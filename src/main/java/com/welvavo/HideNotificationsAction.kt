package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Setting the flag false hides notifications. Repeated calls change nothing.
 */
internal class HideNotificationsAction(
    private val showNotifications: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNotifications.value = false
    }
}
