/*
 * Function object that closes the menu by setting the shared showMenu state to false.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowMenuCloseAction(
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
    }

}
