/*
 * Invoking it sets the delete-account flag to true, even if it already is.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ShowDeleteAccountAction(
    private val showDeleteAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteAccount.value = true
    }
}
