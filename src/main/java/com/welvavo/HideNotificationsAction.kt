package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Click handler that only sets showNotifications to false.
 * Setting the flag false hides notifications. Repeated calls change nothing.
 * Only ever sets the flag false, so repeated calls keep the panel hidden.
 */
internal class HideNotificationsAction(
    private val showNotifications: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNotifications.value = false
    }
}
