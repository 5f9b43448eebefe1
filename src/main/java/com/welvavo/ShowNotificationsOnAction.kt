/*
 * File-private function object that sets the shared showNotifications state to true when invoked.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class ShowNotificationsOnAction(
    private val showNotifications: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showNotifications.value = true
    }

}
