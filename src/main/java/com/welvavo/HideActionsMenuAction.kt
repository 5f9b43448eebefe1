/*
 * Callback that closes the actions menu by clearing its shared flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class HideActionsMenuAction(
    private val showActionsMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showActionsMenu.value = false
    }
}
