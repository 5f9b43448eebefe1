/*
 * Change handler that writes each edited value straight into the shared AI query state.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AiQueryChange(
    private val aiQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        aiQuery.value = value
    }
}
