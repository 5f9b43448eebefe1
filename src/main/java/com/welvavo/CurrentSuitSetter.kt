/*
 * Stores each suit text into the shared mutable state exactly as given, without trimming.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class CurrentSuitSetter(
    private val currentSuitState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        currentSuitState.value = value
    }
}
