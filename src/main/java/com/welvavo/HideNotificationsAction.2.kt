package com.welvavo

import androidx.compose.runtime.MutableState

/**
 * Click handler that only sets showNotifications to false.
 */
class HideNotificationsAction(
    private val showNotifications: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showNotifications.value = false
    }
}
