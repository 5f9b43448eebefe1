/*
 * Invoking it flips the account-expanded flag, so two calls restore the original value.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class ToggleAccountExpandedAction(
    private val accountExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        accountExpanded.value = !accountExpanded.value
    }
}
