/*
 * Keyboard-action handler for the AI search field that first clears focus, then passes the query
 * text current at that moment to the view model's AI search.
 */
package com.welvavo

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class AiSearchKeyboardAction(
    private val focusManager: FocusManager,
    private val viewModel: MyDivesViewModel,
    private val aiQuery: MutableState<String>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        focusManager.clearFocus()
        viewModel.runAiSearch(aiQuery.value)
    }
}
