/*
 * Function object that opens the menu by setting the shared showMenu state to true.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowMenuOpenAction(
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = true
    }

}
