/*
 * Input handler for the max-dives field that drops every character failing isDigit, so typing
 * "12a3" stores "123".
 */
package com.welvavo

import androidx.compose.runtime.MutableState

private class MaxDivesChangeHandler(
    private val maxDives: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        maxDives.value = newValue.filter { it.isDigit() }
    }
}
