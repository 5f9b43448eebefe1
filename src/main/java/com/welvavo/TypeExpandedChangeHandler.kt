/*
 * Callable that copies the requested dropdown expanded flag into the passed-in state unchanged.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class TypeExpandedChangeHandler(
    private val typeExpandedState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        typeExpandedState.value = expanded
    }
}
