/*
 * Callback that asks for the notifications view by setting its shared flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowNotificationsAction(
    private val showNotifications: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showNotifications.value = true
    }
}
