package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Only ever sets the flag false, so repeated calls keep the panel hidden.
 */
internal class HideNotificationsAction(
    private val showNotifications: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showNotifications.value = false
    }
}
