/*
 * Stores each edited free-text value into the shared freeText state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class FreeTextChange(
    private val freeText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        freeText.value = p1
    }
}
