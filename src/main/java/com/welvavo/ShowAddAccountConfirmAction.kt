/*
 * Invoking it sets the add-account confirmation flag to true so that prompt shows.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowAddAccountConfirmAction(
    private val showAddAccountConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddAccountConfirm.value = true
    }
}
