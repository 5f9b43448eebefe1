/*
 * Sets the add-account confirmation flag to false, then ends the current session through
 * UserSession.logout.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class SettingsScreenLogoutAction(
    private val showAddAccountConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAddAccountConfirm.value = false
        UserSession.logout()
    }
}
