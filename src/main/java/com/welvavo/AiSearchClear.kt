/*
 * Clear action that empties the AI query while keeping AI search mode switched on.
 */
package com.welvavo

import androidx.compose.runtime.MutableState

internal class AiSearchClear(
    private val viewModel: MyDivesViewModel,
    private val aiQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        aiQuery.value = ""
        viewModel.setAiSearchMode(true)
    }
}
