package com.welvavo

import androidx.compose.runtime.MutableState

/** Dismisses the menu and triggers delete callback. */
internal class DeleteMessageAction(
    private val onDelete: () -> Unit,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu closes first, so it stays dismissed even if onDelete throws.
        showMenu.value = false
        onDelete()
    }
}
