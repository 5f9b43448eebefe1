/*
 * Callback that opens the actions menu by setting its shared flag.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowActionsMenuAction(
    private val showActionsMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showActionsMenu.value = true
    }
}
