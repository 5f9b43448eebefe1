/*
 * Sets showAddAccountConfirm to false without logging out or changing the session.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissAddAccountAction(
    private val showAddAccountConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAddAccountConfirm.value = false
    }
}
