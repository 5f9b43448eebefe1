/*
 * Invoking it sets the switch-account flag to true in the state passed in.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowSwitchAccountAction(
    private val showSwitchAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSwitchAccount.value = true
    }
}
